/*
 * Plain data holders: a container for a list of history entries, and entries that pair an image
 * file path with a timestamp string. Both can be changed through their setters.
 */
package com.simplemobiletools.ltekdoortel_pro.models;

import java.util.List;

public class DAOCamHistory {
    /**
     * This stays null until setAllCams runs, so getAllCams can return null.
     */
    List<CAMHistory> allCams = null;

    public List<CAMHistory> getAllCams() {
        return allCams;
    }

    public void setAllCams(List<CAMHistory> allCams) {
        this.allCams = allCams;
    }

    public static class CAMHistory {
        String imgUri;
        String timestamp;

        /**
         * Both values are stored as given; the adapter later reads imgUri as a file path.
         */
        public CAMHistory(String imgUri, String timestamp) {
            this.imgUri = imgUri;
            this.timestamp = timestamp;
        }

        public String getImgUri() {
            return imgUri;
        }

        public void setImgUri(String imgUri) {
            this.imgUri = imgUri;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
    }
}
