package in.lantevio.www.smartlearningin;

/**
 * One free video of the home list. A video's reply fields are: id, launched date, title,
 * thumbnail URL, video URL and two more the list doesn't show.
 */
public class VideoItem {
    private final String videoId;
    private final String title;
    private final String launchedDate;
    private final String thumbnailUrl;
    private final String videoUrl;

    /**
     * The title comes before the launched date here, the reverse of their order in the reply.
     */
    public VideoItem(String videoId, String title, String launchedDate, String thumbnailUrl, String videoUrl,
                     String field5, String field6, String remainingLabel, int listIndex, int studentId) {
        this.videoId = videoId;
        this.title = title;
        this.launchedDate = launchedDate;
        this.thumbnailUrl = thumbnailUrl;
        this.videoUrl = videoUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    /** In AppHelper.dateTimeFormat. */
    public String getLaunchedDate() {
        return launchedDate;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
