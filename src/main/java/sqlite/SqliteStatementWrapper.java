package sqlite;

import android.database.sqlite.SQLiteStatement;

import db.WritableStatement;

public final class SqliteStatementWrapper extends SqliteProgramWrapper implements WritableStatement {
  public final SQLiteStatement statement;

  public SqliteStatementWrapper(SQLiteStatement statement) {
    super(statement);
    this.statement = statement;
  }

  /**
   * Returns the number of rows an UPDATE or DELETE statement changed.
   */
  @Override
  public int executeChanges() {
    return statement.executeUpdateDelete();
  }
}
