/*
 * Serializable page model that groups a playback header with two recommendation blocks. Both
 * nested PlayInfo subclasses override getHolderType with a distinct constant string, so code that
 * receives them as PlayInfo can tell the header from a recommendation block by that value.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.bean;

import java.io.Serializable;
import java.util.List;

public class TTSPlayPage implements Serializable {
    public VoicePlay playInfo;
    public RecommendBean bookTypeRecommend;
    public RecommendBean recommendBook;

    /**
     * Recommendation block whose entries are in books; it reports type_player_recommend whether it
     * is held as bookTypeRecommend or as recommendBook.
     */
    public static class RecommendBean extends PlayInfo implements Serializable{
        public String title;
        public String extType;
        public boolean isShowMoreBooks;
        public boolean isBookRecommend;
        public List<RecommendItemBean> books;
        @Override
        public String getHolderType() {
            return "type_player_recommend";
        }
    }


    public static class RecommendItemBean implements Serializable{
        public String cover;
        public String bookDesc;
        public String icon;
        public String name;
        public String author;
        public String url;
        public String id;
    }

    /**
     * Header data for playback; it reports type_player_header, unlike the recommendation blocks.
     */
    public static class VoicePlay extends PlayInfo implements Serializable{
        public boolean isShowManRead;
        public int manReadId;
        public String bookName;
        public String voiceName;
        public String bookId;
        public boolean isForbidTTS;
        public String chapterName;
        public boolean isInBookShelf;
        public String bookCoverUrl;

        @Override
        public String getHolderType() {
            return "type_player_header";
        }
    }

    public static class OtherInfo  implements Serializable{
        public String encStr;
        public boolean isFree;
        public String listenBookUrl;
        public int listenBookId;
    }
}
