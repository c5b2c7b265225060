/*
 * Part of the stand-in for the app's server (see LocalServer): the web pages the app opens in a
 * browser tab or WebView, made from the catalogue and the accounts. The AIOTS pages take the
 * student and standard from the keys their address carries (AppHelper.encodeId of each id).
 */
package localserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import in.lantevio.www.smartlearningin.AppHelper;

class Pages {

    /** The free demos: each study subject's chapters, the free ones with their animations. */
    static String demos(Map<String, String> query) {
        Map<String, String> only = standardFor(query.get("sdiuytj"));
        LocalServer.Account student = studentFor(query.get("wpekkoiw"));
        StringBuilder body = new StringBuilder();
        if (student != null)
            body.append("<p>Welcome, ").append(esc(student.name)).append(".</p>");
        Catalogue catalogue = LocalServer.catalogue;
        for (Map<String, String> standard : catalogue.rows("standard_master")) {
            if (only != null && only != standard)
                continue;
            for (Map<String, String> subject : catalogue.where("subject_master", "StandardID", standard.get("StandardID"))) {
                if (!subject.get("SubjectType").equals("3"))
                    continue;
                body.append("<h2>").append(esc(standard.get("StandardName") + ": " + subject.get("SubjectName"))).append("</h2><ul>");
                for (Map<String, String> chapter : catalogue.where("chapter_master", "SubjectID", subject.get("SubjectID"))) {
                    int number = Integer.parseInt(chapter.get("ChapterNumber"));
                    body.append("<li>Chapter ").append(number).append(": ").append(esc(chapter.get("ChapterName")));
                    if (AppHelper.getExtraAccessFlag(number, subject.get("SubjectName")) == 0) {
                        body.append(" (free demo)<ul>");
                        for (Map<String, String> item : catalogue.where("animation_master", "ChapterID", chapter.get("ChapterID")))
                            body.append("<li>").append(esc(item.get("AnimationName"))).append("</li>");
                        body.append("</ul>");
                    }
                    body.append("</li>");
                }
                body.append("</ul>");
            }
        }
        return page("Free demos", body.toString());
    }

    static String privacy() {
        return page("Privacy policy", "<p>To activate the app and keep a package working, the server keeps your"
                + " name, email address, mobile number, state, standard and the subjects you bought, the device"
                + " the package is activated on and the dates you use it.</p><p>It also keeps which free videos"
                + " you watch, which screens you open, the content you download and your test scores, to show"
                + " you your results and to improve the app. Nothing is shared with anyone else.</p>");
    }

    /** The AIOTS test of the student's standard: every question of its tests, sent after a confirm(). */
    static String test(Map<String, String> query) {
        LocalServer.Account student = studentFor(query.get("wpekkoiw"));
        Map<String, String> standard = standardFor(query.get("sdiuytj"));
        if (student == null || standard == null || standard != LocalServer.standardNamed(student.standard))
            return null;
        if (result(student) != null)
            return results(query);
        StringBuilder body = new StringBuilder("<p>").append(esc(student.name)).append(", Standard ")
                .append(esc(standard.get("StandardName"))).append(". Pick one answer for each question.</p>")
                .append("<form method=\"post\" action=\"aiotsTest?wpekkoiw=").append(esc(query.get("wpekkoiw")))
                .append("&amp;sdiuytj=").append(esc(query.get("sdiuytj")))
                .append("\" onsubmit=\"return confirm('Submit your answers? The test can be taken only once.');\">");
        int n = 0;
        for (Map<String, String> question : questions(standard)) {
            String id = question.get("ChapterQuestionID");
            body.append("<p><b>").append(++n).append(".</b> ").append(esc(question.get("QuestionDescription"))).append("</p>");
            for (Map<String, String> answer : LocalServer.catalogue.where("test_answers", "ChapterQuestionID", id))
                body.append("<label><input type=\"radio\" name=\"q").append(id).append("\" value=\"")
                        .append(answer.get("ChapterAnswerID")).append("\"> ").append(esc(answer.get("AnswerDescription")))
                        .append("</label><br>");
        }
        return page("AIOTS Test", body.append("<p><input type=\"submit\" value=\"Submit\"></p></form>").toString());
    }

    /** Scores the answers sent (fields q<question id> = answer id), keeps the score and shows the results. */
    static String submitTest(Map<String, String> query, Map<String, String> answers) {
        LocalServer.Account student = studentFor(query.get("wpekkoiw"));
        Map<String, String> standard = standardFor(query.get("sdiuytj"));
        if (student == null || standard == null || standard != LocalServer.standardNamed(student.standard))
            return null;
        if (result(student) == null) {
            int score = 0, total = 0;
            for (Map<String, String> question : questions(standard)) {
                total++;
                Map<String, String> answer = LocalServer.catalogue.find("test_answers", "ChapterAnswerID",
                        answers.getOrDefault("q" + question.get("ChapterQuestionID"), ""));
                if (answer != null && answer.get("ChapterQuestionID").equals(question.get("ChapterQuestionID"))
                        && answer.get("IsRightAnswer").equals("1"))
                    score++;
            }
            LocalServer.testResults.add(new int[]{student.studentId, Integer.parseInt(standard.get("StandardID")), score, total});
            LocalServer.log(LocalServer.serverDate() + "\taiotsTest\tstudentid=" + student.studentId + "\tscore=" + score + "/" + total);
        }
        return results(query);
    }

    /** The standard's toppers, best score first, with the student's own score. */
    static String results(Map<String, String> query) {
        LocalServer.Account student = studentFor(query.get("wpekkoiw"));
        Map<String, String> standard = standardFor(query.get("sdiuytj"));
        if (standard == null)
            return null;
        List<int[]> ranked = new ArrayList<>();
        for (int[] result : LocalServer.testResults)
            if (String.valueOf(result[1]).equals(standard.get("StandardID")))
                ranked.add(result);
        ranked.sort((a, b) -> b[2] - a[2]);
        StringBuilder body = new StringBuilder();
        int[] own = student == null ? null : result(student);
        body.append("<p>").append(own == null ? "You have not taken the test yet."
                : "Your score: " + own[2] + " out of " + own[3] + ".").append("</p>");
        body.append("<h2>Toppers, Standard ").append(esc(standard.get("StandardName"))).append("</h2><table>")
                .append("<tr><th>Rank</th><th>Name</th><th>Score</th></tr>");
        for (int i = 0; i < ranked.size(); i++) {
            LocalServer.Account account = LocalServer.account(ranked.get(i)[0]);
            String name = esc(account == null ? "" : account.name);
            body.append("<tr><td>").append(i + 1).append("</td><td>")
                    .append(ranked.get(i) == own ? "<b>" + name + "</b>" : name).append("</td><td>")
                    .append(ranked.get(i)[2]).append(" / ").append(ranked.get(i)[3]).append("</td></tr>");
        }
        return page("AIOTS Results", body.append("</table>").toString());
    }

    private static List<Map<String, String>> questions(Map<String, String> standard) {
        List<Map<String, String>> questions = new ArrayList<>();
        Catalogue catalogue = LocalServer.catalogue;
        for (Map<String, String> subject : catalogue.where("subject_master", "StandardID", standard.get("StandardID")))
            if (subject.get("SubjectType").equals("1"))
                for (Map<String, String> test : catalogue.where("chapter_master_test", "SubjectID", subject.get("SubjectID")))
                    questions.addAll(catalogue.where("test_questions", "ChapterID", test.get("ChapterID")));
        return questions;
    }

    private static int[] result(LocalServer.Account student) {
        for (int[] result : LocalServer.testResults)
            if (result[0] == student.studentId)
                return result;
        return null;
    }

    private static Map<String, String> standardFor(String key) {
        for (Map<String, String> standard : LocalServer.catalogue.rows("standard_master"))
            if (AppHelper.encodeId(Integer.parseInt(standard.get("StandardID"))).equals(key))
                return standard;
        return null;
    }

    private static LocalServer.Account studentFor(String key) {
        for (LocalServer.Account account : LocalServer.accounts)
            if (AppHelper.encodeId(account.studentId).equals(key))
                return account;
        return null;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,"
                + " initial-scale=1\"><title>" + title + "</title></head>\n<body><h1>" + title + "</h1>\n" + body
                + "\n</body></html>\n";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
