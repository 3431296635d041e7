/*
 * Declares the statistics table: an id column plus two text columns, where each row stores one
 * JSON document under a key.
 */
package com.dorlania.mobile3.academic.statistics.data;

import com.dorlania.mobile3.content.Column;
import com.dorlania.mobile3.content.ColumnType;
import com.dorlania.mobile3.content.IdColumns;
import com.dorlania.mobile3.content.TableDefinition;

public final class StatisticsContract {

    public static final    TableDefinition               table      = new TableDefinition
                                                                              ("statistics", new Column[] {StatisticsContract.Columns.ID, StatisticsContract.Columns.keyColumn,
                                                                                      StatisticsContract.Columns.valueColumn});

    public static interface Columns extends IdColumns {
        /**
         * StatisticsLoader and StatisticsSync read this column by the literal name "key", not
         * through this constant, so the two names must stay equal.
         */
        public static final Column keyColumn   = new Column("key", ColumnType.TEXT);
        // JSON
        public static final Column valueColumn = new Column("value", ColumnType.TEXT);
    }

}
