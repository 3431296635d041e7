/*
 * Declares the schema of the grades table: the table name plus an ordered column set whose names
 * are exactly the keys GradeSyncer puts into each ContentValues row. Column types follow the
 * stored values: integers for year and termLong, reals for the float credit and gradePoint, and
 * text for the rest.
 */
package com.dorlania.mobile3.academic.grades;

import com.dorlania.mobile3.content.Column;
import com.dorlania.mobile3.content.ColumnType;
import com.dorlania.mobile3.content.IdColumns;
import com.dorlania.mobile3.content.TableDefinition;

public final class GradesTable {
    /**
     * The id column from IdColumns comes first, followed by the grade columns in this order.
     */
    public static final TableDefinition gradesTable = new TableDefinition(
            "grades",
            new Column[]{
                    GradeColumns.ID,
                    GradeColumns.identifierColumn,
                    GradeColumns.yearColumn,
                    GradeColumns.termLongColumn,
                    GradeColumns.codeColumn,
                    GradeColumns.nameColumn,
                    GradeColumns.creditColumn,
                    GradeColumns.gradeColumn,
                    GradeColumns.gradePointColumn,
                    GradeColumns.makeupGradeColumn
            }
    );

    public interface GradeColumns extends IdColumns {
        Column identifierColumn = new Column("identifier", ColumnType.TEXT);
        Column yearColumn = new Column("year", ColumnType.INTEGER);
        Column termLongColumn = new Column("termLong", ColumnType.INTEGER);
        Column codeColumn = new Column("code", ColumnType.TEXT);
        Column nameColumn = new Column("name", ColumnType.TEXT);
        Column creditColumn = new Column("credit", ColumnType.REAL);
        Column gradeColumn = new Column("grade", ColumnType.TEXT);
        Column gradePointColumn = new Column("gradePoint", ColumnType.REAL);
        /**
         * GradeSyncer writes makeupGrade only for courses that have one, so this column can be
         * null.
         */
        Column makeupGradeColumn = new Column("makeupGrade", ColumnType.TEXT);
    }
}
