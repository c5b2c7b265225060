/*
 * Immutable record of one reviewed question. ReviewAnswers builds one from each eight-field block
 * of the test report, splitting every HTML field with splitImage, and hands the list to
 * ReviewAllAdapter. Each field is set once in the constructor and is only read afterwards.
 */
package in.lantevio.www.smartlearningin;

/**
 * One question of a finished test's review. Images are file paths, "" when there is none; the
 * answer status is 1 correct, 2 wrong, 3 not attempted.
 */
public class ReviewItem {
    /**
     * Holds the number with its ") " suffix, for example "3) ".
     */
    private final String questionNo;
    private final String questionText;
    private final String questionImage;
    private final String questionText2;
    /**
     * ReviewAnswers sets 3 when the given answer id is 0 or less, otherwise 1 or 2 by the report's
     * right flag; id 4 with flag "1" gives 1.
     */
    private final int answerStatus;
    /**
     * Empty for status 3, because ReviewAnswers splits "" for an unattempted question.
     */
    private final String yourAnswerText;
    private final String yourAnswerImage;
    private final String correctAnswerText;
    private final String correctAnswerImage;
    private final String solutionText;
    private final String solutionImage;

    /**
     * Most of these parameters are Strings, so swapping a text and an image argument still
     * compiles.
     */
    public ReviewItem(String questionNo, String questionText, String questionImage, String questionText2,
                      int answerStatus, String yourAnswerText, String yourAnswerImage, String correctAnswerText,
                      String correctAnswerImage, String solutionText, String solutionImage) {
        this.questionNo = questionNo;
        this.questionText = questionText;
        this.questionImage = questionImage;
        this.questionText2 = questionText2;
        this.answerStatus = answerStatus;
        this.yourAnswerText = yourAnswerText;
        this.yourAnswerImage = yourAnswerImage;
        this.correctAnswerText = correctAnswerText;
        this.correctAnswerImage = correctAnswerImage;
        this.solutionText = solutionText;
        this.solutionImage = solutionImage;
    }

    public String getQuestionNo() {
        return questionNo;
    }

    public String getQuestionText() {
        return questionText;
    }

    public String getQuestionImage() {
        return questionImage;
    }

    public String getQuestionText2() {
        return questionText2;
    }

    public int getAnswerStatus() {
        return answerStatus;
    }

    public String getYourAnswerText() {
        return yourAnswerText;
    }

    public String getYourAnswerImage() {
        return yourAnswerImage;
    }

    public String getCorrectAnswerText() {
        return correctAnswerText;
    }

    public String getCorrectAnswerImage() {
        return correctAnswerImage;
    }

    public String getSolutionText() {
        return solutionText;
    }

    public String getSolutionImage() {
        return solutionImage;
    }
}
