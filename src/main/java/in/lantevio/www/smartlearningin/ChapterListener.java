package in.lantevio.www.smartlearningin;

/**
 * Callback for a download's progress, delivered as a ChaptersActivity.ProgressMessage.
 */
public interface ChapterListener {
    public void onProgress(ChaptersActivity.ProgressMessage message);
}
