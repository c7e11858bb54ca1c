/*
 * Lists TTS voices for one tab of a ViewPager voice menu and draws each row with its name, a "new"
 * badge and either selected or plain styling. While rows are drawn, it also reports each voice
 * once to the presenter, but only when this adapter's tab is the page currently shown. setData and
 * setSelectedVoice change only the backing data, so the host must redraw the list afterwards.
 */
package com.torbedor.ReadComponent.TtsModule.Tts.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torbedor.ReadComponent.TtsModule.Tts.TTSPlayerPresenter;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSVoice;
import com.torbedor.ReadComponent.TtsModule.Tts.utils.UtilTools;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.common.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.tools.Util;

import java.util.List;

public class VoiceListAdapter extends BaseAdapter {

    private List<TTSVoice> voices;
    private TTSPlayerPresenter presenter;
    /**
     * Compared with two fixed tab names to decide whether this tab is the visible page for
     * reporting.
     */
    private String tabName;
    /**
     * Read on every row draw to find out which page is in front.
     */
    private ViewPager viewPager;

    public VoiceListAdapter(TTSPlayerPresenter presenter, String tabName, ViewPager viewPager) {
        this.presenter = presenter;
        this.tabName = tabName;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        return voices != null ? voices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return voices.get(position);
    }

    /**
     * Row id is simply the position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // convertView is reused when given, so every visual property is set in both branches below
        // to overwrite state left by an earlier row.
        if (itemView == null) {
            itemView = LayoutInflater.from(AppState.getAppContext()).inflate(R.layout.tts_voice_item, parent, false); // Create a new view
        }
        TTSVoice voice = voices.get(position);
        TextView voiceName = itemView.findViewById(R.id.tv_voice);
        ImageView chooseState = itemView.findViewById(R.id.iv_voice);
        ImageView newIcon = itemView.findViewById(R.id.iv_voicenew);
        voiceName.setText(voice.getVoiceName());
        // The badge shows only for voice ids that start with "v_" and only while
        // UtilTools.isCanShowNew returns true.
        if (voice.getVoiceId().startsWith("v_") && UtilTools.isCanShowNew()) {
            newIcon.setVisibility(View.VISIBLE);
        } else {
            newIcon.setVisibility(View.GONE);
        }
        // Selected rows get a 1 dp theme-colored border with 4 dp corners and theme-colored text;
        // other rows keep the same fill and corners with a zero-width border and dark text.
        if (voice.isSelected()) {
            chooseState.setVisibility(View.VISIBLE);
            int borderWidth = Util.dipToPixel(1);
            itemView.setBackground(Util.getShapeRoundBg(borderWidth, itemView.getResources().getColor(R.color.theme_color_font),
                    Util.dipToPixel(4), itemView.getResources().getColor(R.color.color_fff5f5f5)));
            voiceName.setTextColor(PluginBridge.getAppContext().getResources().getColor(R.color.theme_color_font));
        } else {
            chooseState.setVisibility(View.GONE);
            itemView.setBackground(Util.getShapeRoundBg( 0, 0,
                    Util.dipToPixel(4), itemView.getResources().getColor(R.color.color_fff5f5f5)));
            voiceName.setTextColor(itemView.getResources().getColor(R.color.color_222222));
        }

        // Each voice is reported at most once, because isPointed is set before reporting.
        // Reporting happens only when the first tab name is at page 0 or the second at page 1, so
        // rows drawn for an off-screen tab are not counted.
        if (presenter != null && !voice.isPointed() && ((tabName.equals("在线语音") && viewPager.getCurrentItem() == 0) ||
                (tabName.equals("离线语音") && viewPager.getCurrentItem() == 1))) {
            voice.setPointed(true);
            // Drawing the last voice of the first-named tab at page 0 calls
            // UtilTools.setShowNewCount; since isPointed blocks later draws of that row, this
            // happens once per list.
            if ((position == voices.size() - 1) && (tabName.equals("在线语音") && viewPager.getCurrentItem() == 0)) {
                UtilTools.setShowNewCount();
            }
            // Position is sent one-based, so the third row (position 2) is reported as "3".
            presenter.voicePoint("get_ttsplay_content", voice.getVoiceName(), voice.getVoiceId(), String.valueOf(position + 1), tabName, "2390");
        }
        return itemView;
    }

    public void setData(List<TTSVoice> voices) {
        this.voices = voices;
    }

    /**
     * Marks as selected exactly the voices whose id equals voiceId and clears the rest; a null
     * list or null id leaves the selection unchanged, and null entries are skipped.
     */
    public void setSelectedVoice(String voiceId) {
        if (voices != null && voiceId != null) {
            for (int i = 0; i < voices.size(); i++) {
                TTSVoice voice = voices.get(i);
                if (voice != null) {
                    voice.setSelected(voiceId.equals(voice.getVoiceId()));
                }
            }
        }
    }
}
