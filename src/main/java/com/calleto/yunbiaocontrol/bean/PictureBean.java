package com.calleto.yunbiaocontrol.bean;

import java.util.List;

/**
 * Reply of /api/file/list.html, filled by Gson: {"status":"1","fileObj":[{"fileName",
 * "showName","fileSize"}, ...]}. Field names must match the JSON keys.
 */
public class PictureBean {

    /**
     * Null when the reply has no fileObj key, because Gson leaves a missing field at its default.
     */
    private List<FileObjBean> fileObj;

    public List<FileObjBean> getFileObj() {
        return fileObj;
    }

    /**
     * One file: fileName is its full URL (a video's cover is the same URL with ".jpg"), showName
     * the name shown to the user, fileSize its size in bytes.
     */
    public static class FileObjBean {
        private String fileName;
        private String showName;
        /**
         * Holds sizes up to Integer.MAX_VALUE bytes (2147483647). Gson rejects a larger number in
         * the reply.
         */
        private int fileSize;

        public String getFileName() {
            return fileName;
        }

        public String getShowName() {
            return showName;
        }

        public int getFileSize() {
            return fileSize;
        }
    }
}
