// Stand-in for the academic API server (https://m.studentapp.example/api/v3/s1/), whose real host is
// not in the code. Every call is a POST of a JSON body to <base><endpoint>; the answer is a JSON
// object whose "code" is 0 on success, or an error code with a "message" (10001 unknown or expired
// token, 10002 unknown user, 10003 wrong password, also on sync and search once the password the
// token was issued for has changed, 10010 a client whose version, the start of its User-Agent, is
// below the minimum a test sets, 10000 a request it cannot read). Endpoints: login, sync
// (buses, acal, courses, grades, exams, statistics, each with a version) and search (the course
// catalogue). It keeps its accounts, catalogue and buses in standin-data.json; the academic
// calendar, the exam dates and the years are worked out from the current date, so that today always
// lies in a semester.
package standin;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.StandInServer.Reply;

public final class AcademicApi {
    private static final String BASE = "/api/v3/s1/";
    private static final ZoneOffset GMT8 = ZoneOffset.ofHours(8);
    /** Term names as the app's parsers read them, and their codes. The first four are in the autumn-winter half. */
    private static final List<String> TERM_NAMES = Arrays.asList("短", "秋冬", "秋", "冬", "春夏", "春", "夏", "暑");
    private static final String[] TERM_CODES = {"SM", "AW", "Au", "Wi", "SS", "Sp", "Su", "ST"};
    /** Not counted in credits or grade points, as in the app's GradeHelper. */
    private static final String EXCLUDED_CODE = "051F0600";
    private static final String DROPPED = "弃修";
    private static final Pattern PERIODS = Pattern.compile("第([\\d,]+)节");

    private static final class Session {
        final String user;
        /** What the user logged in with: the school's systems are reached with it. */
        final String password;
        final boolean passport;
        long expires;

        Session(String user, String password, boolean passport, long expires) {
            this.user = user;
            this.password = password;
            this.passport = passport;
            this.expires = expires;
        }
    }

    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final JSONArray buses;
    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** How long a new token lives: two hours. */
    private static final long TOKEN_LIFETIME = 2 * 60 * 60 * 1000L;
    /** Clients below this version are refused with 10010; null refuses none. */
    private String[] minimumVersion;

    AcademicApi(JSONObject data) {
        JSONArray courses = data.optJSONArray("catalogue");
        for (int i = 0; i < courses.length(); i++) {
            catalogue.put(courses.optJSONObject(i).optString("code"), courses.optJSONObject(i));
        }
        int year = academicYear(today());
        JSONArray list = data.optJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject account = list.optJSONObject(i);
            // Grade years are kept relative in the file
            for (JSONObject grade : objects(account.optJSONArray("grades"))) {
                put(grade, "year", year + grade.optInt("year"));
            }
            accounts.put(account.optString("id"), account);
        }
        buses = data.optJSONArray("buses");
    }

    // ---- for tests ----

    /** Makes every token issued so far expired, so the next call with one answers 10001. */
    public synchronized void expireTokens() {
        for (Session session : sessions.values()) session.expires = 0;
    }

    /** Refuses clients whose version is below this one ("3.11"), as the school does after an update. */
    public synchronized void refuseVersionsBelow(String version) {
        minimumVersion = version.split("\\.");
    }

    /** Changes the user's password (both kinds), as a change on the school's side would. */
    public synchronized void setPassword(String user, String password) {
        put(accounts.get(user), "password", password);
        accounts.get(user).remove("jwbPassword");
    }

    /**
     * Posts (or changes) the user's grade for a catalogue course of this academic year, as the
     * teacher would: the grades, and with them the statistics, get a new version.
     */
    public synchronized void addGrade(String user, String code, String score) {
        JSONObject course = catalogue.get(code);
        int year = academicYear(today());
        int half = halfOf(course.optString("term"));
        JSONArray grades = accounts.get(user).optJSONArray("grades");
        for (JSONObject grade : objects(grades)) {
            if (grade.optInt("year") == year && grade.optInt("half") == half && code.equals(grade.optString("code"))) {
                put(grade, "score", score);
                return;
            }
        }
        grades.put(obj("year", year, "half", half, "code", code, "name", course.optString("name"),
                "credit", course.optString("credit"), "score", score, "category", course.opt("category")));
    }

    /** The JSON text a sync item of this resource carries for the user now (null for an unknown resource). */
    public synchronized String data(String user, String uuid) {
        JSONObject account = accounts.get(user);
        switch (uuid) {
            case "buses":
                return buses.toString();
            case "acal":
                return acal(today()).toString();
            case "courses":
                return courses(account).toString();
            case "grades":
                return grades(account).toString();
            case "exams":
                return exams(account, today()).toString();
            case "statistics":
                return statistics(account).toString();
            default:
                return null;
        }
    }

    /** True when the user exists and the password is the right one for the login kind. */
    synchronized boolean checkPassword(String user, String password, boolean passport) {
        JSONObject account = accounts.get(user);
        if (account == null) return false;
        String expected = passport ? account.optString("password")
                : account.optString("jwbPassword", account.optString("password"));
        return expected.equals(password);
    }

    // ---- endpoints ----

    synchronized Reply handle(String method, String path, String body, String userAgent) {
        if (!"POST".equals(method) || !path.startsWith(BASE)) return Reply.text(404, "Not found");
        if (minimumVersion != null && tooOld(userAgent)) {
            return error(10010, "This version of the app is no longer supported");
        }
        JSONObject request;
        try {
            request = new JSONObject(body);
        } catch (JSONException e) {
            return error(10000, "Malformed request");
        }
        switch (path.substring(BASE.length())) {
            case "login":
                return login(request);
            case "sync":
                return sync(request);
            case "search":
                return search(request);
            default:
                return Reply.text(404, "Not found");
        }
    }

    private Reply login(JSONObject request) {
        String user = request.optString("username");
        if (!accounts.containsKey(user)) return error(10002, "Unknown user");
        String password = request.optString("password");
        boolean passport = request.optBoolean("passport", true);
        if (!checkPassword(user, password, passport)) {
            return error(10003, "Wrong password");
        }
        String token = String.format("%016x%016x", random.nextLong(), random.nextLong());
        sessions.put(token, new Session(user, password, passport, System.currentTimeMillis() + TOKEN_LIFETIME));
        return Reply.json(obj("code", 0, "token", token));
    }

    /** The user a token was issued to, or null when it is unknown or expired. */
    private String userOf(JSONObject request) {
        Session session = sessions.get(request.optString("token"));
        return session == null || session.expires <= System.currentTimeMillis() ? null : session.user;
    }

    /** True when the password the token was issued for no longer opens the user's school account. */
    private boolean passwordChanged(JSONObject request) {
        Session session = sessions.get(request.optString("token"));
        return !checkPassword(session.user, session.password, session.passport);
    }

    private Reply sync(JSONObject request) {
        String user = userOf(request);
        if (user == null) return error(10001, "Session expired, please log in again");
        if (passwordChanged(request)) return error(10003, "Wrong password");
        JSONArray items = request.optJSONArray("items");
        if (items == null) return error(10000, "Malformed request");
        JSONArray answers = new JSONArray();
        for (JSONObject item : objects(items)) {
            String uuid = item.optString("uuid");
            String data = data(user, uuid);
            if (data == null) return error(10000, "Unknown resource " + uuid);
            String version = Integer.toHexString(data.hashCode());
            if (!item.isNull("version") && version.equals(item.optString("version"))) {
                answers.put(obj("uuid", uuid, "noChange", true));
            } else {
                answers.put(obj("uuid", uuid, "noChange", false, "version", version, "data", data));
            }
        }
        return Reply.json(obj("code", 0, "items", answers));
    }

    /** Courses of the catalogue whose code, name and teacher hold every word of the conditions, a page at a time. */
    private Reply search(JSONObject request) {
        String user = userOf(request);
        if (user == null) return error(10001, "Session expired, please log in again");
        if (passwordChanged(request)) return error(10003, "Wrong password");
        String[] words = request.optString("conditions").trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject course : catalogue.values()) {
            String text = (course.optString("code") + " " + course.optString("name") + " "
                    + course.optString("teacher")).toLowerCase(Locale.ROOT);
            boolean matches = true;
            for (String word : words) matches &= text.contains(word);
            if (matches) found.add(course);
        }
        int offset = Math.max(0, request.optInt("offset"));
        int end = Math.min(found.size(), offset + Math.max(0, request.optInt("perPage", 15)));
        String year = yearName(academicYear(today()));
        JSONArray page = new JSONArray();
        for (int i = offset; i < end; i++) {
            JSONObject course = found.get(i);
            int periods = 0;
            Matcher matcher = PERIODS.matcher(course.optJSONArray("time").toString());
            while (matcher.find()) periods += matcher.group(1).split(",").length;
            page.put(obj("code", course.optString("code"), "name", course.optString("name"),
                    "teacher", course.optString("teacher"), "week_time", periods + ".0-0.0",
                    "credit", course.optString("credit"), "category", course.opt("category"),
                    "semester", course.optString("term"), "year", year,
                    "time", course.optJSONArray("time"), "place", course.optJSONArray("place")));
        }
        return Reply.json(obj("code", 0, "data", page, "total", found.size()));
    }

    // ---- sync data ----

    /** Semesters of last, this and next academic year, tiling the year; this year has a holiday and a make-up day. */
    private static JSONObject acal(LocalDate today) {
        JSONObject acal = new JSONObject();
        int current = academicYear(today);
        for (int year = current - 1; year <= current + 1; year++) {
            LocalDate autumn = LocalDate.of(year, 9, 1);
            LocalDate winter = LocalDate.of(year, 11, 16);
            LocalDate spring = LocalDate.of(year + 1, 2, 15);
            LocalDate summer = LocalDate.of(year + 1, 5, 1);
            LocalDate end = LocalDate.of(year + 1, 9, 1);
            JSONObject semesters = obj("AW", interval(autumn, spring), "Au", interval(autumn, winter),
                    "Wi", interval(winter, spring), "SS", interval(spring, end), "Sp", interval(spring, summer),
                    "Su", interval(summer, end));
            JSONArray holidays = new JSONArray();
            JSONArray adjustments = new JSONArray();
            if (year == current) {
                // Two weeks away, so that today and tomorrow always have their classes
                LocalDate holiday = today.plusDays(15);
                LocalDate makeUp = holiday.plusDays(6);
                holidays.put(obj("name", "Sports Meet", "start", at(holiday, LocalTime.MIDNIGHT),
                        "end", at(holiday.plusDays(3), LocalTime.MIDNIGHT)));
                adjustments.put(obj("term", "0", "name", "Make-up day for the Sports Meet",
                        "fromStart", at(holiday, LocalTime.MIDNIGHT), "fromEnd", at(holiday.plusDays(1), LocalTime.MIDNIGHT),
                        "toStart", at(makeUp, LocalTime.MIDNIGHT), "toEnd", at(makeUp.plusDays(1), LocalTime.MIDNIGHT)));
            }
            put(acal, yearName(year), obj("semesters", semesters, "holidays", holidays,
                    "adjustments", adjustments, "special", new JSONArray()));
        }
        return acal;
    }

    /** The user's courses of this academic year, keyed by semester. */
    private JSONObject courses(JSONObject account) {
        JSONObject courses = new JSONObject();
        int year = academicYear(today());
        for (JSONObject course : enrolled(account)) {
            String key = semesterKey(year, halfOf(course.optString("term")));
            if (!courses.has(key)) put(courses, key, new JSONArray());
            courses.optJSONArray(key).put(obj("code", course.optString("code"), "name", course.optString("name"),
                    "teacher", course.optString("teacher"),
                    "basicInfo", obj("Credit", course.optString("credit"), "Category", course.opt("category")),
                    "semester", course.optString("term"), "time", course.optJSONArray("time"),
                    "place", course.optJSONArray("place"), "determined", true));
        }
        return courses;
    }

    /** Grades keyed by semester ("2025-2026AW"), each semester with its grade point average and credits. */
    private JSONObject grades(JSONObject account) {
        Map<String, List<JSONObject>> bySemester = new TreeMap<>();
        for (JSONObject grade : objects(account.optJSONArray("grades"))) {
            String key = semesterKey(grade.optInt("year"), grade.optInt("half"));
            if (!bySemester.containsKey(key)) bySemester.put(key, new ArrayList<JSONObject>());
            bySemester.get(key).add(grade);
        }
        JSONObject scores = new JSONObject();
        for (Map.Entry<String, List<JSONObject>> semester : bySemester.entrySet()) {
            JSONArray list = new JSONArray();
            for (JSONObject grade : semester.getValue()) {
                list.put(obj("identifier", identifier(grade.optInt("year"), grade.optInt("half"), grade.optString("code"), account),
                        "code", grade.optString("code"), "name", grade.optString("name"),
                        "credit", grade.optString("credit"), "score", grade.optString("score"),
                        "gradePoint", format("%.1f", gradePoint(grade.optString("score"))),
                        "makeup", grade.optString("makeup")));
            }
            put(scores, semester.getKey(), obj("averageScore", format("%.2f", gpa(semester.getValue(), null)),
                    "totalCredit", format("%.1f", credit(semester.getValue(), null)), "scoreList", list));
        }
        return obj("scoreObject", scores);
    }

    /**
     * An exam for each course with classes: this half's finals come one every three days from the
     * day after tomorrow (the first course also had a mid-term a week ago); a past half's were held
     * in January; a coming half's have no time yet. A final carries the course's identifier, a
     * mid-term the same with "-mid", as the app pairs them.
     */
    private JSONObject exams(JSONObject account, LocalDate today) {
        JSONObject exams = new JSONObject();
        int year = academicYear(today);
        int currentHalf = half(today);
        int n = 0;
        int past = 0;
        boolean midTerm = true;
        for (JSONObject course : enrolled(account)) {
            if (course.optJSONArray("time").length() == 0) continue;
            int half = halfOf(course.optString("term"));
            String key = semesterKey(year, half);
            String identifier = identifier(year, half, course.optString("code"), account);
            if (!exams.has(key)) put(exams, key, new JSONArray());
            if (half == currentHalf && midTerm) {
                exams.optJSONArray(key).put(exam(account, course, identifier + "-mid", today.minusDays(7)));
                midTerm = false;
            }
            LocalDate day = half == currentHalf ? today.plusDays(2 + 3 * n++)
                    : half < currentHalf ? LocalDate.of(year + 1, 1, 5).plusDays(past++) : null;
            exams.optJSONArray(key).put(exam(account, course, identifier, day));
        }
        return exams;
    }

    private static JSONObject exam(JSONObject account, JSONObject course, String identifier, LocalDate day) {
        Object none = JSONObject.NULL;
        int seat = Math.floorMod((account.optString("id") + identifier).hashCode(), 60) + 1;
        return obj("identifier", identifier, "code", course.optString("code"), "name", course.optString("name"),
                "credit", course.optString("credit"), "isRelearning", false,
                "semester", TERM_CODES[TERM_NAMES.indexOf(course.optString("term"))],
                "timeStart", day == null ? none : at(day, LocalTime.of(14, 0)),
                "timeEnd", day == null ? none : at(day, LocalTime.of(16, 0)),
                "place", day == null ? none : course.optJSONArray("place").optString(0, "Exam hall"),
                "seat", day == null ? none : String.valueOf(seat));
    }

    /** Worked out from the user's grades with the app's exclusions; "Major..." categories count as major. */
    private static JSONObject statistics(JSONObject account) {
        List<JSONObject> grades = objects(account.optJSONArray("grades"));
        if (!isGraduate(account.optString("id"))) {
            return obj("averageGradePoint", format("%.2f", gpa(grades, null)),
                    "totalCredit", format("%.1f", credit(grades, null)),
                    "averageGradePointMajor", format("%.2f", gpa(grades, "Major")),
                    "totalCreditMajor", format("%.1f", credit(grades, "Major")));
        }
        JSONObject targets = account.optJSONObject("targets");
        return obj("totalCredit", format("%.1f", credit(grades, null)),
                "publicDegreeCredit", format("%.1f", credit(grades, "Public Degree")),
                "majorCredit", format("%.1f", credit(grades, "Major")),
                "majorDegreeCredit", format("%.1f", credit(grades, "Major Degree")),
                "totalCreditTarget", targets.optString("total"),
                "publicDegreeCreditTarget", targets.optString("publicDegree"),
                "majorCreditTarget", targets.optString("major"),
                "majorDegreeCreditTarget", targets.optString("majorDegree"),
                "gradePoint", format("%.2f", gpa(grades, null)),
                "gradePointMajor", format("%.2f", gpa(grades, "Major")));
    }

    // ---- grade arithmetic ----

    /** Five-point scale: 95 and above give 5.0, 60 to 95 give (score - 45) / 10, less gives 0; word grades by their band. */
    static double gradePoint(String score) {
        switch (score) {
            case "优秀":
                return 4.5;
            case "良好":
                return 3.5;
            case "中等":
                return 2.5;
            case "及格":
                return 1.5;
        }
        try {
            double value = Double.parseDouble(score);
            return value >= 95 ? 5 : value >= 60 ? Math.round(value - 45) / 10.0 : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Counted grades whose category starts with the prefix (all when null). */
    private static List<JSONObject> counted(List<JSONObject> grades, String categoryPrefix) {
        List<JSONObject> counted = new ArrayList<>();
        for (JSONObject grade : grades) {
            if (EXCLUDED_CODE.equals(grade.optString("code")) || DROPPED.equals(grade.optString("score"))) continue;
            if (categoryPrefix == null || grade.optString("category").startsWith(categoryPrefix)) counted.add(grade);
        }
        return counted;
    }

    private static double credit(List<JSONObject> grades, String categoryPrefix) {
        double credit = 0;
        for (JSONObject grade : counted(grades, categoryPrefix)) credit += Double.parseDouble(grade.optString("credit"));
        return credit;
    }

    /** Credit-weighted grade point; 0 without credits. */
    private static double gpa(List<JSONObject> grades, String categoryPrefix) {
        double sum = 0;
        for (JSONObject grade : counted(grades, categoryPrefix)) {
            sum += Double.parseDouble(grade.optString("credit")) * gradePoint(grade.optString("score"));
        }
        double credit = credit(grades, categoryPrefix);
        return credit == 0 ? 0 : sum / credit;
    }

    // ---- helpers ----

    private List<JSONObject> enrolled(JSONObject account) {
        List<JSONObject> courses = new ArrayList<>();
        for (int i = 0; i < account.optJSONArray("courses").length(); i++) {
            courses.add(catalogue.get(account.optJSONArray("courses").optString(i)));
        }
        return courses;
    }

    /** Graduate ids are shorter than 10 characters, as the app tells them apart. */
    static boolean isGraduate(String user) {
        return user.length() < 10;
    }

    private static LocalDate today() {
        return LocalDate.now(GMT8);
    }

    /** The year an academic year starts in; it starts on 1 September. */
    private static int academicYear(LocalDate day) {
        return day.getMonthValue() >= 9 ? day.getYear() : day.getYear() - 1;
    }

    /** 1 in the autumn-winter half (to 14 February), 2 in the spring-summer half. */
    private static int half(LocalDate day) {
        return day.isBefore(LocalDate.of(academicYear(day) + 1, 2, 15)) ? 1 : 2;
    }

    private static int halfOf(String termName) {
        return TERM_NAMES.indexOf(termName) < 4 ? 1 : 2;
    }

    private static String yearName(int year) {
        return year + "-" + (year + 1);
    }

    /** "2025-2026AW" or "2025-2026SS". */
    private static String semesterKey(int year, int half) {
        return yearName(year) + (half == 1 ? "AW" : "SS");
    }

    /** "(2025-2026-1)-06119030-3190101234-1": the app reads the half at index 11 and the code at 14 to 22. */
    private static String identifier(int year, int half, String code, JSONObject account) {
        return "(" + yearName(year) + "-" + half + ")-" + code + "-" + account.optString("id") + "-1";
    }

    private static String at(LocalDate day, LocalTime time) {
        return OffsetDateTime.of(day, time, GMT8).toString();
    }

    private static JSONObject interval(LocalDate start, LocalDate end) {
        return obj("start", at(start, LocalTime.MIDNIGHT), "end", at(end, LocalTime.MIDNIGHT));
    }

    private static String format(String pattern, double value) {
        return String.format(Locale.ROOT, pattern, value);
    }

    /** True when the version a User-Agent begins with ("3.10.12 stable ...") is below the minimum. */
    private boolean tooOld(String userAgent) {
        Matcher matcher = Pattern.compile("^\\d+(\\.\\d+)*").matcher(userAgent == null ? "" : userAgent);
        String[] parts = matcher.find() ? matcher.group().split("\\.") : new String[0];
        for (int i = 0; i < minimumVersion.length; i++) {
            int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int minimum = Integer.parseInt(minimumVersion[i]);
            if (part != minimum) return part < minimum;
        }
        return false;
    }

    private static Reply error(int code, String message) {
        return Reply.json(obj("code", code, "message", message));
    }

    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> objects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) objects.add(array.optJSONObject(i));
        return objects;
    }

    /** A JSON object from name, value pairs. */
    static JSONObject obj(Object... pairs) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) put(object, (String) pairs[i], pairs[i + 1]);
        return object;
    }

    static JSONObject put(JSONObject object, String name, Object value) {
        try {
            return object.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
