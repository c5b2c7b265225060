/*
 * Part of the stand-in for the app's server (see LocalServer): the tables it works from, read from
 * the app's own catalogue (src/main/res/raw/catalogue.txt) and the server's data file, and the
 * items a download request names.
 */
package localserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import in.lantevio.www.smartlearningin.AppHelper;

class Catalogue {

    /** One file of an archive: its name, the password it is locked with and what it holds. */
    static class Entry {
        final String name, password, kind, title;

        Entry(String name, String password, String kind, String title) {
            this.name = name;
            this.password = password;
            this.kind = kind;
            this.title = title;
        }
    }

    /** What a download request names: its archive's files and the subject it belongs to. */
    static class Item {
        String section, fileName, archivePassword;
        Map<String, String> subject;   // null for the Skills archive, which belongs to no subject
        String number;   // what its "(Free)" label goes by: the chapter's, test's, activity's or skill's number, a lecture's place
        final List<Entry> entries = new ArrayList<>();
    }

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();

    /** Reads "@table<TAB>column..." headers and their tab-separated rows; '#' lines are comments. */
    void read(Path file) throws IOException {
        List<Map<String, String>> rows = null;
        String[] columns = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#"))
                continue;
            String[] fields = line.split("\t", -1);
            if (fields[0].startsWith("@")) {
                columns = fields;
                rows = tables.computeIfAbsent(fields[0].substring(1), k -> new ArrayList<>());
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < columns.length; i++)
                row.put(columns[i], i - 1 < fields.length ? fields[i - 1] : "");
            rows.add(row);
        }
    }

    List<Map<String, String>> rows(String table) {
        return tables.getOrDefault(table, new ArrayList<>());
    }

    List<Map<String, String>> where(String table, String column, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows(table))
            if (row.get(column).equals(value))
                found.add(row);
        return found;
    }

    Map<String, String> find(String table, String column, String value) {
        List<Map<String, String>> found = where(table, column, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The subject a chapter of chapter_master or chapter_master_test belongs to. */
    Map<String, String> subjectOf(Map<String, String> chapter) {
        return chapter == null ? null : find("subject_master", "SubjectID", chapter.get("SubjectID"));
    }

    /**
     * The item a download request names by its section and file name (cname, the archive's name
     * on the device: the chapter, activity, sum, live lecture or test random name with the
     * section's suffix and ".app"), or null when the catalogue has no such item.
     */
    Item item(String section, String cname) {
        String suffix = section.equals("WorkSheet") ? "_WS" : section.equals("NCERT") ? "_NCERT"
                : section.equals("Notes") ? "_PQ" : "";
        if (!cname.endsWith(suffix + ".app"))
            return null;
        String name = cname.substring(0, cname.length() - suffix.length() - 4);
        Item item = new Item();
        item.section = section;
        item.fileName = cname.replace(".app", section.equals("KeyConcepts") ? "KC.app"
                : section.equals("VideoLectures") ? "VL.app" : ".app");
        String kind = suffix.isEmpty() ? "mp4" : "pdf";
        if (section.equals("Activities")) {
            Map<String, String> row = find("math_acitivity_master", "ActivityRandomName", name);
            if (row == null)
                return null;
            item.subject = find("subject_master", "SubjectID", row.get("SubjectID"));
            item.number = row.get("ActivityNumber");
            add(item, row, "ActivityRandomName", "ActivityRandomPassword", "ActivityName", kind);
        } else if (section.equals("Sums") || section.equals("Construction Steps")) {
            // One archive per sum: the sum itself and, when it has them, its construction steps.
            Map<String, String> row = find("math_sum_master", "SumRandomName", name);
            if (row == null)
                return null;
            Map<String, String> exercise = find("math_exercise_master", "ExerciseID", row.get("ExerciseID"));
            Map<String, String> chapter = find("chapter_master", "ChapterID", exercise.get("ChapterID"));
            item.subject = subjectOf(chapter);
            item.number = chapter.get("ChapterNumber");
            add(item, row, "SumRandomName", "SumRandomPassword", "SumName", kind);
            if (row.get("IsHavingConstSteps").equals("1"))
                item.entries.add(new Entry(row.get("ConstRandomName"), row.get("ConstRandomPassword"), "pdf",
                        row.get("SumName") + ": construction steps"));
        } else if (section.equals("LiveVideos")) {
            Map<String, String> row = find("live_video_master_new_2", "LiveVideoRandomName", name);
            if (row == null)
                return null;
            item.subject = subjectOf(find("chapter_master", "ChapterID", row.get("ChapterID")));
            item.number = String.valueOf(lecturesBefore(row) + 1);
            add(item, row, "LiveVideoRandomName", "LiveVideoRandomPassword", "LiveVideoName", kind);
        } else if (section.equals("Skills")) {
            if (!name.equals(AppHelper.productCodeC))
                return null;
            for (Map<String, String> row : rows("skills_master"))
                add(item, row, "SkillRandomName", "SkillPassword", "SkillName", kind);
            item.number = item.entries.isEmpty() ? null : rows("skills_master").get(0).get("SkillsNumber");
        } else if (section.equals("Test")) {
            // The whole test archive is locked with the test's password: a folder per question
            // holding the question image Q.jpeg and an image per answer, A1.jpeg and on.
            Map<String, String> test = find("chapter_master_test", "ChapterRandomName", name);
            if (test == null)
                return null;
            item.subject = subjectOf(test);
            item.number = test.get("ChapterNumber");
            item.archivePassword = test.get("ChapterRandomPassword");
            for (Map<String, String> question : where("test_questions", "ChapterID", test.get("ChapterID"))) {
                String id = question.get("ChapterQuestionID");
                item.entries.add(new Entry(id + "/Q.jpeg", item.archivePassword, "jpeg", question.get("QuestionDescription")));
                int n = 0;
                for (Map<String, String> answer : where("test_answers", "ChapterQuestionID", id))
                    item.entries.add(new Entry(id + "/A" + ++n + ".jpeg", item.archivePassword, "jpeg",
                            answer.get("AnswerDescription")));
            }
        } else {
            // The sections of a chapter: one archive per chapter holding every item of the section.
            Map<String, String> chapter = find("chapter_master", "ChapterRandomName", name);
            item.subject = subjectOf(chapter);
            if (item.subject == null)
                return null;
            item.number = chapter.get("ChapterNumber");
            if (item.subject.get("SubjectName").equals("Sanskrit Grammar"))
                kind = "pdf";
            String id = chapter.get("ChapterID");
            String type = section.equals("Animations") ? "1" : section.equals("VideoLectures") ? "2"
                    : section.equals("KeyConcepts") ? "3" : null;
            if (type != null) {
                for (Map<String, String> row : where("animation_master", "ChapterID", id))
                    if (row.get("AnimationType").equals(type))
                        add(item, row, "AnimationRandomName", "AnimationRandomPassword", "AnimationName", kind);
            } else if (section.equals("PracticeSums")) {
                for (Map<String, String> row : where("math_practice_sums_master", "ChapterID", id))
                    add(item, row, "PracticeSumRandomName", "PracticeSumRandomPassword", "PracticeSumNumber", kind);
            } else if (section.equals("WorkSheet")) {
                for (Map<String, String> row : where("worksheet_master", "ChapterID", id))
                    add(item, row, "RandomName", "RandomPassword", "WorkSheetName", kind);
            } else if (section.equals("NCERT") || section.equals("Notes")) {
                for (Map<String, String> row : where("ncert_extra_solutions", "ChapterID", id))
                    add(item, row, "NCERTRandomName", "NCERTRandomPassword", "SolutionName", kind);
            }
        }
        return item.entries.isEmpty() ? null : item;
    }

    /** How many lectures of the same subject the app lists before this one (getMaterialList's order). */
    private int lecturesBefore(Map<String, String> lecture) {
        int[] place = place(lecture);
        int before = 0;
        for (Map<String, String> row : rows("live_video_master_new_2")) {
            int[] other = place(row);
            if (other[0] == place[0] && Arrays.compare(other, place) < 0)
                before++;
        }
        return before;
    }

    /** A lecture's subject id, then what the app orders lectures by: chapter number, lecture number, id. */
    private int[] place(Map<String, String> lecture) {
        Map<String, String> chapter = find("chapter_master", "ChapterID", lecture.get("ChapterID"));
        return new int[]{Integer.parseInt(chapter.get("SubjectID")), Integer.parseInt(chapter.get("ChapterNumber")),
                Integer.parseInt(lecture.get("LiveVideoNumber")), Integer.parseInt(lecture.get("LiveVideoID"))};
    }

    private static void add(Item item, Map<String, String> row, String name, String password, String title, String kind) {
        item.entries.add(new Entry(row.get(name), row.get(password), kind, row.get(title)));
    }
}
