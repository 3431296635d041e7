/*
 * Defines the SQLite schema for synced exams: one table named "exams" and the columns it holds.
 * The ID and sync columns come from SyncColumns, and the rest are declared in ExamColumns.
 * ExamSync writes rows whose keys match these column names, and the loaders filter on year and
 * term_end.
 */
package com.dorlania.mobile3.academic.exam.provider;

import com.dorlania.mobile3.content.Column;
import com.dorlania.mobile3.content.ColumnType;
import com.dorlania.mobile3.content.SyncColumns;
import com.dorlania.mobile3.content.TableDefinition;

/**
 * Contract for exam data.
 */
public final class ExamContract {
    /**
     * Column order in this array is the table's column order. A new column must be added here as
     * well as declared in ExamColumns.
     */
    public static final TableDefinition examTable = new TableDefinition(
            "exams", new Column[]{ExamColumns.ID, ExamColumns.SYNC_ID_COLUMN, ExamColumns.SYNC_TYPE_COLUMN, ExamColumns.identifierColumn,
            ExamColumns.codeColumn, ExamColumns.nameColumn, ExamColumns.creditColumn, ExamColumns.retakenColumn,
            ExamColumns.yearColumn, ExamColumns.termColumn, ExamColumns.termEndColumn,
            ExamColumns.timeStartColumn, ExamColumns.timeEndColumn, ExamColumns.locationColumn, ExamColumns.seatColumn}
    );

    /**
     * Columns for {@link ExamContract#examTable}.
     */
    public interface ExamColumns extends SyncColumns {
        Column identifierColumn = new Column(
                "identifier", ColumnType.TEXT);

        Column codeColumn = new Column(
                "code", ColumnType.TEXT);

        Column nameColumn = new Column(
                "name", ColumnType.TEXT);

        Column creditColumn = new Column(
                "credit", ColumnType.REAL);

        /**
         * ExamSync stores a boolean here, which lands as an integer.
         */
        Column retakenColumn = new Column(
                "retaken", ColumnType.INTEGER);

        Column yearColumn = new Column(
                "year", ColumnType.INTEGER);

        Column termColumn = new Column(
                "term", ColumnType.INTEGER);

        /**
         * Holds the narrowed term, for example FALL rather than FALL_WINTER, while term holds the
         * term as parsed from the semester.
         */
        Column termEndColumn = new Column(
                "term_end", ColumnType.INTEGER);

        /**
         * Epoch seconds. The column is left unset when the server sends null for the time.
         */
        Column timeStartColumn = new Column(
                "time_start", ColumnType.INTEGER);

        Column timeEndColumn = new Column(
                "time_end", ColumnType.INTEGER);

        Column locationColumn = new Column(
                "location", ColumnType.TEXT);

        Column seatColumn = new Column(
                "seat", ColumnType.TEXT);
    }
}
