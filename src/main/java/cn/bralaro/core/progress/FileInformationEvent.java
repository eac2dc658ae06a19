package cn.bralaro.core.progress;

/**
 * Posted on EventBus for a task: its file, and whether its status changed (false for a plain
 * progress sample).
 */
public class FileInformationEvent {
    private final FileInformation fileInformation;
    private final boolean statusChanged;

    public FileInformationEvent(FileInformation fileInformation, boolean statusChanged) {
        this.fileInformation = fileInformation;
        this.statusChanged = statusChanged;
    }

    public boolean isStatusChanged() {
        return statusChanged;
    }
}
