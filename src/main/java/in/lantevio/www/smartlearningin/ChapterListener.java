package in.lantevio.www.smartlearningin;

/**
 * Callback for a chosen chapter, delivered as a ChaptersActivity.ProgressMessage.
 */
public interface ChapterListener {
    public void onChapterSelected(ChaptersActivity.ProgressMessage message);
}
