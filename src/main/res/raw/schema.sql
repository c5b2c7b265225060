-- The tables of the local database "studentdb", as the queries of DatabaseHelper and
-- LanteVioDatabase use them. DatabaseHelper.onCreate runs this file, then fills the tables
-- from catalogue.txt.

-- Catalogue: standards, subjects (SubjectType 1 test, 3 content) and chapters
CREATE TABLE standard_master (StandardID INTEGER PRIMARY KEY, StandardName TEXT, StandardRandomName TEXT);
CREATE TABLE subject_master (SubjectID INTEGER PRIMARY KEY, StandardID INTEGER, SubjectName TEXT, SubjectRandomName TEXT, SubjectType INTEGER, NoOfQuestionsInQuaterlyTest INTEGER);
CREATE TABLE chapter_master (ChapterID INTEGER PRIMARY KEY, SubjectID INTEGER, ChapterNumber INTEGER, ChapterName TEXT, ChapterRandomName TEXT);
CREATE TABLE chapter_master_test (ChapterID INTEGER PRIMARY KEY, SubjectID INTEGER, ChapterNumber INTEGER, ChapterName TEXT, ChapterRandomName TEXT, ChapterRandomPassword TEXT);
CREATE TABLE test_questions (ChapterQuestionID INTEGER PRIMARY KEY, ChapterID INTEGER, QuestionTypeID INTEGER, QuestionDescription TEXT, Solution TEXT);
CREATE TABLE test_answers (ChapterAnswerID INTEGER PRIMARY KEY, ChapterQuestionID INTEGER, AnswerDescription TEXT, IsRightAnswer INTEGER);

-- Study material of the chapters
CREATE TABLE animation_master (AnimationID INTEGER PRIMARY KEY, ChapterID INTEGER, AnimationType INTEGER, AnimationNumber INTEGER, AnimationName TEXT, AnimationRandomName TEXT, AnimationRandomPassword TEXT);
CREATE TABLE math_acitivity_master (ActivityID INTEGER PRIMARY KEY, SubjectID INTEGER, ActivityNumber INTEGER, ActivityName TEXT, ActivityRandomName TEXT, ActivityRandomPassword TEXT);
CREATE TABLE math_exercise_master (ExerciseID INTEGER PRIMARY KEY, ChapterID INTEGER, ExerciseNumber INTEGER, ExerciseName TEXT);
CREATE TABLE math_sum_master (SumID INTEGER PRIMARY KEY, ExerciseID INTEGER, SumNumber INTEGER, SumName TEXT, SumRandomName TEXT, SumRandomPassword TEXT, IsHavingConstSteps INTEGER, ConstRandomName TEXT, ConstRandomPassword TEXT);
CREATE TABLE math_practice_sums_master (PracticeSumID INTEGER PRIMARY KEY, ChapterID INTEGER, PracticeSumNumber INTEGER, PracticeSumRandomName TEXT, PracticeSumRandomPassword TEXT);
CREATE TABLE worksheet_master (WorkSheetID INTEGER PRIMARY KEY, ChapterID INTEGER, WorkSheetType INTEGER, WorkSheetNumber INTEGER, WorkSheetName TEXT, RandomName TEXT, RandomPassword TEXT);
CREATE TABLE skills_master (SkillID INTEGER PRIMARY KEY, FileType INTEGER, SkillsNumber INTEGER, SkillName TEXT, SkillRandomName TEXT, SkillPassword TEXT);
CREATE TABLE ncert_extra_solutions (SolutionID INTEGER PRIMARY KEY, ChapterID INTEGER, SolutionType INTEGER, SolutionNumber INTEGER, SolutionName TEXT, NCERTRandomName TEXT, NCERTRandomPassword TEXT);
CREATE TABLE live_video_master_new_2 (LiveVideoID INTEGER PRIMARY KEY, ChapterID INTEGER, LiveVideoType INTEGER, LiveVideoNumber INTEGER, LiveVideoName TEXT, LiveVideoRandomName TEXT, LiveVideoRandomPassword TEXT, LaunchedDateAndTime TEXT);
CREATE TABLE random_folders (FolderName TEXT);
CREATE TABLE more_random_folders (FolderName TEXT);

-- Tests taken on this device (TestStatus 1 running, 2 paused, 3 finished)
CREATE TABLE chapter_test_status (ChapterTestStatusID INTEGER PRIMARY KEY, ChapterID INTEGER, StudentID INTEGER, StartingDateandTime TEXT, EndingDateandTime TEXT, TimeLeft INTEGER, LastPausedDateandTime TEXT, TestStatus INTEGER, NumberofPauses INTEGER, Uploaded INTEGER);
CREATE TABLE chapter_test_status_questions (ChapterTestStatusID INTEGER, ChapterQuestionID INTEGER, StudentAnswerID INTEGER, QuestionNumber INTEGER, IsQuestionForReview INTEGER);
CREATE TABLE quaterly_test_status (QuaterlyTestStatusID INTEGER PRIMARY KEY, SubjectID INTEGER, Chapters TEXT, StudentID INTEGER, StartingDateandTime TEXT, EndingDateandTime TEXT, TimeLeft INTEGER, LastPausedDateandTime TEXT, TestStatus INTEGER, NumberofPauses INTEGER, Uploaded INTEGER);
CREATE TABLE quaterly_test_status_questions (QuaterlyTestStatusID INTEGER, ChapterQuestionID INTEGER, StudentAnswerID INTEGER, QuestionNumber INTEGER, IsQuestionForReview INTEGER);

-- The student, the subscriptions and what is kept for the next upload
CREATE TABLE student_subscription_master (StudentID INTEGER, StandardID INTEGER, ExpiryDate TEXT, UniqueActNo INTEGER, PackageMap TEXT, PackageActive INTEGER, SubjectNames TEXT);
CREATE TABLE student_signup_master (StudentID INTEGER, StandardID INTEGER, Name TEXT, DateAndTime TEXT, ActivateOrLogin INTEGER);
CREATE TABLE student_login_details (ID INTEGER PRIMARY KEY, StudentID INTEGER, StandardID INTEGER, UniqueActNo INTEGER, LoginDateAndTime TEXT, LogoutDateAndTime TEXT, VersionNo TEXT, AndroidID TEXT);
CREATE TABLE student_details_count (StudentID INTEGER, StandardID INTEGER, LoginCount INTEGER, PlayVideosCount INTEGER);
CREATE TABLE video_play_logs (ID INTEGER PRIMARY KEY, VideoID INTEGER, StudentID INTEGER, Type INTEGER, TotalVideoDuration INTEGER, PlayedDuration INTEGER, DateAndTime TEXT, UpdatedOnline INTEGER, StandardID INTEGER, UniqueActNo INTEGER, VersionNo TEXT, AndroidID TEXT);
CREATE TABLE gcm_message_master (MessageID INTEGER PRIMARY KEY, Title TEXT, Message TEXT, Ticker TEXT, Priority TEXT, Date TEXT, LocalDateAndTime TEXT, MessageRead INTEGER, Image TEXT, Link TEXT);

-- Single rows (one per standard for ask_question_facility) that the code only updates
CREATE TABLE student_offline_login_count (OfflineLoginCount INTEGER);
CREATE TABLE gcm_token (GCMToken TEXT, Status INTEGER);
CREATE TABLE app_version (AppVersion INTEGER, AppPathForPlayStore TEXT, DateAndTime TEXT);
CREATE TABLE app_version_new (AppVersion INTEGER, AppVersionCompulsory INTEGER, DateAndTime TEXT);
CREATE TABLE last_access_date_time (LocalDateAndTime TEXT);
CREATE TABLE first_message (Status INTEGER, DateAndTime TEXT);
CREATE TABLE ask_question_facility (StandardID INTEGER, Enable INTEGER);
