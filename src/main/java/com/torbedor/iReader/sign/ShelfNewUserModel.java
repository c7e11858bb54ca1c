package com.torbedor.iReader.sign;

import java.util.List;

/**
 * The new-user gift campaign as the server sends it (parsed with fastjson): the daily campaigns,
 * each with its task and gift, and the end of the combined period.
 */
public class ShelfNewUserModel {
    public List<ActInfoBean> actList;
    public ComboInfoBean comboInfo;

    public static class ComboInfoBean {
        /** End of the period, in seconds. */
        public long endTime;
    }

    public static class ActInfoBean {
        public int configDay;
        public boolean isShow;
        public List<DayTaskBean> dayTaskList;

        public static class DayTaskBean {
            public TaskBean task;
            public GiftBean gift;

            public static class TaskBean {
                public String id;
                public String taskType;
                public String cardType;
                public String taskConfig;
                public int progress;
                public boolean isFinished;
                public boolean giftHasDraw;
            }

            public static class GiftBean {
                public String buttonText;
                public String fetchUrl;
                public boolean canDraw;
                public boolean isRewarded;
            }
        }
    }
}
