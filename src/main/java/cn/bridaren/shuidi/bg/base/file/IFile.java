/*
 * Contract for a file that may need preparing before its local path can be used: prepare reports
 * the handle and success through a ResultCallback, isReady and getPath expose the result, and
 * FileTypeCallback listeners learn a FileType and whether it was found locally.
 */
package cn.bridaren.shuidi.bg.base.file;

public interface IFile {
    public interface ResultCallback {
        void onResult(FileHandle fileHandle, boolean success);
    }

    public interface FileTypeCallback {
        void onResult(FileType fileType, boolean foundInLocal);
    }

    public enum FileType {
        /**
         * Each code is fixed by the constructor argument, so reordering constants leaves toInt
         * results unchanged.
         */
        kFileThumbnail(0),
        kFileLargeImage(1),
        kFileVideo(2),
        kFileVoice(3),
        kFileMusic(4),
        kFileMiddleImage(5),
        ;

        private int value;

        FileType(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }

    public void addListener(FileTypeCallback listener);

    public void removeListener(FileTypeCallback listener);

    public boolean prepare(ResultCallback listener);

    public boolean isReady();

    public String getPath();
}
