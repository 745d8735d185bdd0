/*
 * Holds a voice recording's duration together with a FileBase of type kFileVoice, built from the
 * given id, temporary path and save path.
 */
package cn.bridaren.shuidi.background.base.file;

public class Voice {
    private FileBase voiceFile;
    private int duration;

    public Voice(long fileId, String tmpPath, String savePath, int duration) {
        super();
        this.duration = duration;
        voiceFile = new FileBase(IFile.FileType.kFileVoice, fileId, tmpPath, savePath);
    }

    public int getDuration() {
        return duration;
    }

    public FileBase getVoiceFile() {
        return voiceFile;
    }
}
