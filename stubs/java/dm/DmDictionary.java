package dm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for the Dameng server's dictionary: its user_* views and DBMS_METADATA.GET_DDL for
 * indexes, over the INFORMATION_SCHEMA of the H2 database that plays the server.
 */
public class DmDictionary {

	/**
	 * The views report H2's type names, such as CHARACTER VARYING and INTEGER, where Dameng
	 * reports its own names, such as VARCHAR.
	 */
	private static final String[] DDL = {
		"create view USER_TAB_COLUMNS as select TABLE_NAME, COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH DATA_LENGTH,"
				+ " DECLARED_NUMERIC_PRECISION DATA_PRECISION, DECLARED_NUMERIC_SCALE DATA_SCALE,"
				+ " case IS_NULLABLE when 'YES' then 'Y' else 'N' end NULLABLE, COLUMN_DEFAULT DATA_DEFAULT,"
				+ " ORDINAL_POSITION COLUMN_ID from INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA = CURRENT_SCHEMA",
		"create view USER_COL_COMMENTS as select TABLE_NAME, COLUMN_NAME, REMARKS COMMENTS"
				+ " from INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA = CURRENT_SCHEMA",
		"create view USER_CONSTRAINTS as select CONSTRAINT_NAME, case CONSTRAINT_TYPE when 'PRIMARY KEY' then 'P'"
				+ " when 'UNIQUE' then 'U' when 'FOREIGN KEY' then 'R' else 'C' end CONSTRAINT_TYPE, TABLE_NAME, INDEX_NAME"
				+ " from INFORMATION_SCHEMA.TABLE_CONSTRAINTS where CONSTRAINT_SCHEMA = CURRENT_SCHEMA",
		"create view USER_CONS_COLUMNS as select CONSTRAINT_NAME, TABLE_NAME, COLUMN_NAME, ORDINAL_POSITION POSITION"
				+ " from INFORMATION_SCHEMA.KEY_COLUMN_USAGE where CONSTRAINT_SCHEMA = CURRENT_SCHEMA",
		"create view USER_INDEXES as select INDEX_NAME, TABLE_NAME, case when INDEX_TYPE_NAME = 'PRIMARY KEY' or INDEX_TYPE_NAME like 'UNIQUE %'"
				+ " then 'UNIQUE' else 'NONUNIQUE' end UNIQUENESS from INFORMATION_SCHEMA.INDEXES where INDEX_SCHEMA = CURRENT_SCHEMA",
		"create schema DBMS_METADATA",
		"create alias DBMS_METADATA.GET_DDL for 'dm.DmDictionary.getDdl'",
	};

	public static void install(Connection conn) throws SQLException {
		try (Statement st = conn.createStatement()) {
			for (String sql : DDL) {
				st.execute(sql);
			}
		}
	}

	/**
	 * GET_DDL('INDEX', name) of an index in the current schema, e.g.
	 * CREATE UNIQUE INDEX "S"."I" ON "S"."T"("C1","C2" DESC).
	 */
	public static String getDdl(Connection conn, String type, String name) throws SQLException {
		StringBuilder ddl = new StringBuilder("CREATE ");
		try (PreparedStatement ps = conn.prepareStatement(
				"select CURRENT_SCHEMA, TABLE_NAME, UNIQUENESS from USER_INDEXES where INDEX_NAME = ?")) {
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			// Only type INDEX is answered; any other type throws SQLException here, unlike
			// Dameng's GET_DDL, which also returns DDL for tables and other objects.
			if (!"INDEX".equals(type) || !rs.next()) {
				throw new SQLException(type + " " + name + " not found");
			}
			String schema = '"' + rs.getString(1) + "\".";
			if (rs.getString(3).equals("UNIQUE")) {
				ddl.append("UNIQUE ");
			}
			ddl.append("INDEX ").append(schema).append('"').append(name).append("\" ON ");
			ddl.append(schema).append('"').append(rs.getString(2)).append("\"(");
		}
		try (PreparedStatement ps = conn.prepareStatement("select COLUMN_NAME, ORDERING_SPECIFICATION from"
				+ " INFORMATION_SCHEMA.INDEX_COLUMNS where INDEX_SCHEMA = CURRENT_SCHEMA and INDEX_NAME = ? order by ORDINAL_POSITION")) {
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			for (String sep = ""; rs.next(); sep = ",") {
				ddl.append(sep).append('"').append(rs.getString(1)).append('"');
				if (rs.getString(2).equals("DESC")) {
					ddl.append(" DESC");
				}
			}
		}
		return ddl.append(')').toString();
	}
}
