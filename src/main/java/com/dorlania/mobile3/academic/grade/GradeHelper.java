/*
 * Computes credit totals and credit-weighted averages over grade rows held as ContentValues,
 * formats the results, and opens teacher homepages. Each row is read by the keys code, grade,
 * credit and gradePoint. isExcluded skips rows whose code is in excludedCodes or whose grade is
 * the mark "弃修", and totalCredit and calculateGpa both apply it before counting a row.
 * openTeacherPage splits a space-separated teacher list. With several names it lets the user
 * choose one in a dialog; with exactly one it opens TeacherHomepageActivity straight away with a
 * search URL.
 */
package com.dorlania.mobile3.academic.grade;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dorlania.mobile3.academic.web.TeacherHomepageActivity;
import com.dorlania.mobile3.homework.util.ChoiceDialogUtil;

import java.util.List;
import java.util.Locale;

/**
 * 校园数据  整理各种成绩展示方式
 */

public final class GradeHelper { // a simple tool class
    // course codes not counted in credit or GPA
    private static String[] excludedCodes = new String[] {
            "051F0600"
    };

    public static float totalCredit(List<ContentValues> cgrades) {
        float credit = 0;

        for (ContentValues value : cgrades) {
            if (isExcluded(value)) continue;
            credit += value.getAsFloat("credit");
        }

        return credit;
    }

    /**
     * 计算gpa
     */
    public static float calculateGpa(List<ContentValues> cgrades, GradeMode mode) {
        double credit = 0;
        double sum = 0;

        for (ContentValues value : cgrades) {
            if (isExcluded(value)) continue;

            Float fcredit = value.getAsFloat("credit");
            credit += fcredit;

            float grade = 0;
            switch (mode) {
                case CAPPED_POINT:
                    grade = value.getAsFloat("gradePoint");
                    if (grade > 4) grade = 4;
                    break;

                case POINT:
                    grade = value.getAsFloat("gradePoint");
                    break;

                case SCORE:
                    try {
                        // Numeric grade text is used as the score. Non-numeric text falls back to
                        // 45 + 10 × gradePoint, so a gradePoint of 3.5 gives 80.
                        grade = Float.valueOf(value.getAsString("grade"));
                    } catch (NumberFormatException e) {
                        grade = 45 + 10 * value.getAsFloat("gradePoint");
                    }
                    break;

            }
            // Each row is weighted by its credit. Rows scoring 90 at 3 credits and 80 at 2 credits
            // give (270 + 160) / 5 = 86.
            sum += fcredit * grade;
        }

        // An empty list, or one where every row is excluded, returns 0 here instead of dividing by
        // zero.
        if (credit == 0) return 0;
        return (float)(sum / credit);
    }

    public static String formatGpa(float gpa) {
        // Locale.ENGLISH keeps a dot as the decimal separator on any device locale, so 3.456
        // prints as "3.46".
        return String.format(Locale.ENGLISH, "%.2f", gpa);
    }

    public static String formatScore(float score) {
        return String.format(Locale.ENGLISH, "%.1f", score);
    }

    public static String formatGrade(float average) {
        return String.format(Locale.ENGLISH, "%.1f", average);
    }

    public static String formatAverage(float gpa) {
        return String.format(Locale.ENGLISH, "%.1f", gpa);
    }

    private static boolean isExcluded(ContentValues value) {
        String code = value.getAsString("code");
        String grade = value.getAsString("grade");
        for (String excludedCode : excludedCodes) {
            if (code.equals(excludedCode)) return true;
        }
        if (grade.equals("弃修")) return true;
        return false;
    }

    /**
     * 打开教师主页，多位教师时先让用户选择
     */

    public static void openTeacherPage(
            final Activity activity,
            String teacherName, final String courseCode, final String courseName,
            final String category
    ) {
        // Splitting on single spaces turns "A B" into two names. A string made only of spaces
        // gives an empty array and reaches neither branch below.
        final String[] teachers = teacherName.split(" ");

        if (teachers.length > 1) {
            ChoiceDialogUtil.showChoiceDialog(activity, teachers, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(
                            new Intent(activity, TeacherHomepageActivity.class)
                                    .setData(Uri.parse(
                                            buildSearchUrl(teachers[which], courseCode, courseName, category)
                                    ))
                    );
                }
            });
        } else if (teachers.length == 1) {
            activity.startActivity(
                    new Intent(activity, TeacherHomepageActivity.class)
                            .setData(Uri.parse(
                                    buildSearchUrl(teachers[0], courseCode, courseName, category)
                            ))
            );
        }
        // ignore case where teacherName contains only whitespace characters
    }

    private static String buildSearchUrl(String name, String code, String course, String cate) {
        // Each value is percent-encoded on its own, so spaces and non-ASCII text stay inside their
        // query parameter.
        return "https://app.campus.example/teacher/search.html?q="
                + Uri.encode(name) + "&code=" + Uri.encode(code) + "&name=" + Uri.encode(course)
                + "&cat=" + Uri.encode(cate);
    }

    public enum GradeMode {
        CAPPED_POINT, // 绩点，上限 4
        POINT, // 绩点
        SCORE // 百分制成绩
    }
}
