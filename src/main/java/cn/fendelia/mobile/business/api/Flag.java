/*
 * Mutable holder of two booleans: a cancel state fixed at construction and changeable through
 * setIsCanceled, and a remove-file state that stays false until setRemoveFile changes it.
 */
package cn.fendelia.mobile.business.api;

public class Flag {
    public Flag(boolean isCanceled){
         this.isCanceled = isCanceled;
    }
    //是否停止
    private boolean isCanceled = false;
    public boolean isCanceled() {
        return isCanceled;
    }

    public void setIsCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
    }

    //是否删除文件
    private boolean removeFile = false;

    public boolean isRemoveFile() {
        return removeFile;
    }

    public void setRemoveFile(boolean removeFile) {
        this.removeFile = removeFile;
    }
}
