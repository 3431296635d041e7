/*
 * Defines the "push" table: an id column from IdColumns plus one column for each key that PushInfo
 * writes in toContentValues and reads in fromCursor.
 */
package com.dorlania.mobile3.xiaomi.push.content;

import com.dorlania.mobile3.content.Column;
import com.dorlania.mobile3.content.ColumnType;
import com.dorlania.mobile3.content.IdColumns;
import com.dorlania.mobile3.content.TableDefinition;

public final class PushContract {

  ////////////////////////////////////数据库的表Schema////////////////////////////////////

  /**
   * 消息列表的schema
   */
  public static final TableDefinition PUSH_SCHEMA = new TableDefinition("push", new Column[]{
      PushColumns.ID,
      PushColumns.messageIdColumn,
      PushColumns.timestampColumn,
      PushColumns.titleColumn,
      PushColumns.descriptionColumn,
      PushColumns.contentColumn,
      PushColumns.extraColumn,
      PushColumns.hasReadColumn
  });

  ////////////////////////////////////列定义////////////////////////////////////

  public interface PushColumns extends IdColumns {
    /**
     * "massageId" is also the key used by PushInfo and by the selection in PushDataIntentService,
     * so all three must change together.
     */
    Column messageIdColumn = new Column("massageId", ColumnType.TEXT);

    /**
     * Epoch seconds.
     */
    Column timestampColumn = new Column("timestamp", ColumnType.INTEGER);
    Column titleColumn = new Column("title", ColumnType.TEXT);
    Column descriptionColumn = new Column("description", ColumnType.TEXT);
    Column contentColumn = new Column("content", ColumnType.TEXT);
    Column extraColumn = new Column("extra", ColumnType.TEXT);
    /**
     * Holds PushInfo.readStatus, 0 or 1.
     */
    Column hasReadColumn = new Column("has_read", ColumnType.INTEGER);
  }

}
