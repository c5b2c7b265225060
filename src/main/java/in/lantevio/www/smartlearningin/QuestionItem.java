package in.lantevio.www.smartlearningin;

/**
 * One question of a test's overview: its text before and after an optional image, and whether it
 * is answered (status 1) and marked for review (reviewFlag 1).
 */
public class QuestionItem {
    private final String questionNo;
    private final String questionText;
    private final String imagePath;
    private final String questionText2;
    private final int status;
    private final int reviewFlag;

    /**
     * Fields are final, so a change in the answer or the review mark needs a new item.
     */
    public QuestionItem(String questionNo, String questionText, String imagePath, String questionText2,
                        int status, int reviewFlag) {
        this.questionNo = questionNo;
        this.questionText = questionText;
        this.imagePath = imagePath;
        this.questionText2 = questionText2;
        this.status = status;
        this.reviewFlag = reviewFlag;
    }

    public String getQuestionNo() {
        return questionNo;
    }

    public String getQuestionText() {
        return questionText;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getQuestionText2() {
        return questionText2;
    }

    public int getStatus() {
        return status;
    }

    public int getReviewFlag() {
        return reviewFlag;
    }
}
