/*
 * Collects the parts of an upload request: free text, contact, category, an occurrence time, a
 * selected PlatformDevice, attachment names and a list of FileBean entries that still need
 * uploading. The file list is read through getUploadFileList, which hands back a fresh empty list
 * while the field is null, so a method that adds to it stores the list back with
 * setUploadFileList. Entries are told apart by an int file type. Type 4 is handled as an image and
 * matched by name as well as type, while other types are matched by type alone.
 */
package com.mibetro.midrive.app.model;

import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadObject {
    private static final String TAG = UploadObject.class.getCanonicalName();

    /**
     * Stays null until setUploadFileList is called; read it only through getUploadFileList.
     */
    private List<FileBean> uploadFileList;

    /**
     * Starts at 0, and getCategory also reports 0 if it is later set to null.
     */
    private Integer category = 0;

    private String content;

    private String contact;

    private Long occurrenceTime;

    private List<String> attachmentCdnPictureNames;

    private String attachmentCdnConfigCode;

    private String attachmentCdnAppLogName;

    private String attachmentCdnVideoName;

    private String attachmentCdnDeviceLogName;

    private PlatformDevice mSelect;

    /**
     * One file to upload: a name and an int type given at construction, plus a path and content
     * type set later through the chaining setters, e.g. new FileBean(name,
     * 4).setFilePath(p).setContentType(t).
     */
    public static class FileBean {

        private String fileName;

        private String filePath;

        private String contentType;

        private int fileType;

        public FileBean(String fileName, int fileType) {
            this.fileName = fileName;
            this.fileType = fileType;
        }

        public String getContentType() {
            return contentType;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        public int getFileType() {
            return fileType;
        }

        public FileBean setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public FileBean setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public void setFileType(int fileType) {
            this.fileType = fileType;
        }
    }

    /**
     * Adds fileBean unless an entry with the same type and an equal name is already there; returns
     * true for such a duplicate and false when it was added. The list is stored back after adding
     * because getUploadFileList may have returned a new list that the field does not yet hold.
     */
    public boolean appendFileList(FileBean fileBean) {
        List<FileBean> mlist = getUploadFileList();
        for (FileBean bean : mlist) {
            if (bean.getFileType() == fileBean.getFileType() && bean.getFileName().equals(fileBean.getFileName())) {
                LogUtils.e(TAG, "===> add return");
                return true;
            }
        }
        mlist.add(fileBean);
        setUploadFileList(mlist);
        LogUtils.e(TAG, "===> " + getUploadFileList().size());
        return false;
    }

    /**
     * removeFile matches non-image entries by type alone, so no path is passed when dropping the
     * type-1 entry.
     */
    public void clearDeviceLogTimeMsg() {
        setOccurrenceTime(null);
        removeFile(1, null);
    }

    /**
     * Returns a new list of the type-4 entries in stored order; changing that list leaves the
     * stored one as it is, though the FileBean objects are shared.
     */
    public List<FileBean> getImgFileBean() {
        List<FileBean> mlist = getUploadFileList();
        List<FileBean> mList = new ArrayList<FileBean>();
        for (FileBean bean : mlist) {
            if (bean.getFileType() == 4) {
                mList.add(bean);
            }
        }
        return mList;
    }

    /**
     * Removes at most one entry: for a type-4 entry, one whose type equals type and whose name
     * contains path, e.g. removeFile(4, "a") removes an image named "a.jpg"; for any other entry,
     * the first whose type equals type. The break right after each removal stops the for-each loop
     * from going on over the list it has just changed, which would throw
     * ConcurrentModificationException.
     */
    public void removeFile(int type, String path) {
        List<FileBean> mlist = getUploadFileList();
        // An unset field also ends here, since getUploadFileList then gives a new empty list.
        if (mlist.isEmpty()) {
            return;
        }
        for (FileBean bean : getUploadFileList()) {
            if (bean.getFileType() == 4) {
                if (bean.getFileType() == type && bean.getFileName().contains(path)) {
                    LogUtils.e(TAG, "===> remove upload file name ::" + path);
                    mlist.remove(bean);
                    break;
                }
            } else {
                if (bean.getFileType() == type) {
                    mlist.remove(bean);
                    break;
                }
            }
        }
    }

    /**
     * Finds the first entry of the given type whose name is contained in path, the reverse of the
     * test in removeFile; e.g. path "/sdcard/a.jpg" matches an entry named "a.jpg". Returns null
     * when none matches.
     */
    public FileBean getFileBean(int type, String path) {
        List<FileBean> mlist = getUploadFileList();
        for (FileBean bean : mlist) {
            if (bean.getFileType() == type && path.contains(bean.getFileName())) {
                return bean;
            }
        }
        return null;
    }

    /**
     * position must be from 0 to size - 1, or the List get call throws; returns null if the entry
     * there is of another type.
     */
    public FileBean getFileBean(int type, int position) {
        FileBean bean = getUploadFileList().get(position);
        if (bean != null && type == bean.getFileType()) {
            return bean;
        } else {
            return null;
        }
    }

    public FileBean getFileBean(int type) {
        List<FileBean> mlist = getUploadFileList();
        for (FileBean bean : mlist) {
            if (bean.getFileType() == type) {
                return bean;
            }
        }
        return null;
    }

    public String getAttachmentCdnAppLogName() {
        return attachmentCdnAppLogName;
    }

    public String getAttachmentCdnConfigCode() {
        return attachmentCdnConfigCode;
    }

    public String getAttachmentCdnDeviceLogName() {
        return attachmentCdnDeviceLogName;
    }

    /**
     * A null field yields a new empty list that is not stored, so names added to it are lost;
     * store a list with the setter instead.
     */
    public List<String> getAttachmentCdnPictureNames() {
        return attachmentCdnPictureNames == null ? new ArrayList<String>() : attachmentCdnPictureNames;
    }

    public String getAttachmentCdnVideoName() {
        return attachmentCdnVideoName;
    }

    public Integer getCategory() {
        return category == null ? 0 : category;
    }

    public String getContact() {
        return contact;
    }

    public String getContent() {
        return content;
    }

    public Long getOccurrenceTime() {
        return occurrenceTime;
    }

    public PlatformDevice getSelect() {
        return mSelect;
    }

    /**
     * Same rule: the empty list returned for a null field is kept only if passed to
     * setUploadFileList, as appendFileList does.
     */
    public List<FileBean> getUploadFileList() {
        return uploadFileList == null ? new ArrayList<FileBean>() : uploadFileList;
    }

    public boolean needUpload() {
        return !getUploadFileList().isEmpty();
    }

    public void setAttachmentCdnAppLogName(String attachmentCdnAppLogName) {
        this.attachmentCdnAppLogName = attachmentCdnAppLogName;
    }

    public void setAttachmentCdnConfigCode(String attachmentCdnConfigCode) {
        this.attachmentCdnConfigCode = attachmentCdnConfigCode;
    }

    public void setAttachmentCdnDeviceLogName(String attachmentCdnDeviceLogName) {
        this.attachmentCdnDeviceLogName = attachmentCdnDeviceLogName;
    }

    public void setAttachmentCdnPictureNames(List<String> attachmentCdnPictureNames) {
        this.attachmentCdnPictureNames = attachmentCdnPictureNames;
    }

    public void setAttachmentCdnVideoName(String attachmentCdnVideoName) {
        this.attachmentCdnVideoName = attachmentCdnVideoName;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOccurrenceTime(Long occurrenceTime) {
        this.occurrenceTime = occurrenceTime;
    }

    public void setSelect(PlatformDevice mSelect) {
        this.mSelect = mSelect;
    }

    public void setUploadFileList(List<FileBean> uploadFileList) {
        this.uploadFileList = uploadFileList;
    }
}
