/*
 * Each record's fields carry the JSON key names as they stand, and each has a getter only.
 * getStatusText maps a status string by its position in the list -1, 0, 1, 2 to the entry at the
 * same position in the auth_status string array.
 */
package com.pelbelia.main.bean;

import com.pelbelia.common.CommonAppContext;
import com.pelbelia.main.R;

import java.util.Arrays;
import java.util.List;

/**
 * The user's verification records: the real-name one, then the anchor one.
 */
public class AuthBean {

    private List<AuthInfoBean> auth_info;

    public List<AuthInfoBean> getAuth_info() {
        return auth_info;
    }

    /**
     * The status (-1, 0, 1, 2) in words.
     */
    public static String getStatusText(String status) {
        // Example: "1" has index 2, so the third auth_status entry is returned; null or "3" gives
        // -1 and thus an empty string.
        int index = Arrays.asList("-1", "0", "1", "2").indexOf(status);
        // The auth_status array must hold at least four entries, in the same order as the codes
        // above.
        return index < 0 ? "" : CommonAppContext.sInstance.getResources().getStringArray(R.array.auth_status)[index];
    }

    public static class AuthInfoBean {
        private String auth_type;
        private String status;
        private String name;
        private String cardno;
        private String mobile;
        private String handcard;
        private String auth_icon;
        private String thumb_format;
        private List<String> backwall_list_format;
        private String video;
        private String video_format;
        private String video_thumb_format;

        public String getAuth_type() {
            return auth_type;
        }

        public String getStatus() {
            return status;
        }

        public String getName() {
            return name;
        }

        public String getCardno() {
            return cardno;
        }

        public String getMobile() {
            return mobile;
        }

        public String getHandcard() {
            return handcard;
        }

        public String getAuth_icon() {
            return auth_icon;
        }

        public String getThumb_format() {
            return thumb_format;
        }

        public List<String> getBackwall_list_format() {
            return backwall_list_format;
        }

        public String getVideo() {
            return video;
        }

        public String getVideo_format() {
            return video_format;
        }

        public String getVideo_thumb_format() {
            return video_thumb_format;
        }
    }
}
