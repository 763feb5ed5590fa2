/*
 * Reads resource lists, their members, users and contacts from a relational database through a
 * JDBCWrapper. Each lookup is a private static query class extending AbstractJDBCQuery. The class
 * supplies prepared SQL, binds values to its placeholders and maps each result row to a domain
 * object. The public methods build one such query and pass it to queryForSingle or queryForList.
 * Most queries show a list or contact only when it is public or owned by the given user's id.
 */
package com.jaltatia.apas.localdb;

import com.jaltatia.apas.domainconverter.PresenceHandleMapper;
import com.jaltatia.apas.jdbc.AbstractJDBCQuery;
import com.jaltatia.apas.jdbc.JDBCWrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Implements RLStorage; the only state is the JDBC wrapper, and each query object is built fresh
 * per call, holding just its own arguments.
 */
public class RLstorageDB implements RLStorage {

	/**
	 * Set once in the constructor and checked there for null, so the query methods can use it
	 * without a guard.
	 */
	private final JDBCWrapper jdbc;

	/**
	 * Finds contacts on one list that are marked as presence buddies and that the user may see.
	 * Each row becomes a ContactDB of id and display name.
	 */
	private static class ContactsQuery extends AbstractJDBCQuery<ContactDB> {

		private final ListDB listId;
		private final UserDB user;
	    /**
	     * Placeholder 1 is the user id and placeholder 2 the list id; populateParameters must bind
	     * them in that order.
	     */
	    private static final String SQL = "SELECT c.id,c.displayname FROM CsContactListMember clm JOIN CsContact c ON clm.csPersonId=c.id WHERE (c.isPublic=TRUE OR c.csUserId=?) AND clm.isPresenceBuddy=TRUE AND clm.csContactListId=?";
		
		public ContactsQuery(ListDB listId, UserDB user) {
			this.listId = listId;
			this.user = user;
		}

		public String getPreparedSQL() {
			return SQL;
		}

		@Override
		public ContactDB parseRow(ResultSet resultSet) throws SQLException {
			long id = resultSet.getLong(1);
			String name = resultSet.getString(2);
			return new ContactDB(id, name);
		}

		public void populateParameters(PreparedStatement statement) throws SQLException {
			statement.setLong(1, user.getId());
			statement.setLong(2, listId.getId());
		}

		@Override
		public String toString() {
			return "Contacts for list " + listId + " for " + user;
		}
	}
	
	/**
	 * Finds users on a list who are presence buddies and not deleted; rows are built as UserDB but
	 * returned under the wider EntityDB type.
	 */
	private static class UsersQuery extends AbstractJDBCQuery<EntityDB> {

		private final ListDB listId;
		// SQL Query for Non-federated system
		private static final String STANDARD_QUERY = "SELECT u.id,u.loginname FROM CsContactListMember clm JOIN CsUser u ON clm.CsPersonId=u.id WHERE u.isDeleted=FALSE AND clm.isPresenceBuddy=TRUE AND clm.CsContactListId=?";
		// SQL Query for Federated system
		private static final String FEDERATED_QUERY = "SELECT u.id,u.loginname FROM CsContactListMember clm JOIN CsUser u ON clm.CsPersonId=u.id WHERE u.isDeleted=FALSE AND clm.isPresenceBuddy=TRUE AND clm.CsContactListId=? "
															+ "UNION SELECT a.id,regexp_replace(a.address,'.*:','') FROM CsContactAddress a JOIN CsContactListMember clm ON clm.CsContactId=a.CsContactId JOIN CsContact c ON c.id=clm.CsContactId WHERE clm.isPresenceBuddy=TRUE AND clm.CsContactListId=? AND a.CsContactAddresstypeid IN (75,76,78)";
		/**
		 * Only the list is captured; the query type is chosen later from the federated flag.
		 */
		public UsersQuery(ListDB listId) {
			this.listId = listId;
		}
		
		/**
		 * The federated variant has two placeholders, both bound to the list id. It also returns
		 * contact addresses with everything up to the last colon removed, so 'sip:user@host' comes
		 * back as 'user@host'. UNION drops duplicate rows.
		 */
		public String getPreparedSQL() {
			 	return PresenceHandleMapper.isFederatedSystemStatic() 
				? FEDERATED_QUERY                     // If federated, the contacts' addresses (scheme prefix stripped) are added to the users
				: STANDARD_QUERY;                     // otherwise only the users on the list are returned
		}
		
		@Override
		public EntityDB parseRow(ResultSet resultSet) throws SQLException {
			long id = resultSet.getLong(1);
			String name = resultSet.getString(2);
			return new UserDB(id, name);
		}

		/**
		 * The first placeholder exists in both SQL variants.
		 */
		public void populateParameters(PreparedStatement statement) throws SQLException {
			statement.setLong(1, listId.getId());
			
			// The flag is read again instead of being stored, so it must not change between
			// getPreparedSQL and this call, or the bound parameter count will not match the SQL.
			if (PresenceHandleMapper.isFederatedSystemStatic()) {// Only set this parameter if getPreparedSQL() used the isFederatedSystem query
				statement.setLong(2, listId.getId());
			}
		}

		@Override
		public String toString() {
			return "Users for list " + listId;
		}
	}
	/**
	 * Looks up a list by exact name among public lists and lists owned by the user.
	 */
	private static class ListByNameQuery extends AbstractJDBCQuery<ListDB> {

		private final String listName;
		private final UserDB user;
	    private static final String SQL = "SELECT l.id FROM CsContactList l WHERE (l.isPublic=TRUE OR l.csUserId=?) AND l.name=?";
		
		public ListByNameQuery(String listName, UserDB user) {
			this.listName = listName;
			this.user = user;
		}

		public String getPreparedSQL() {
			return SQL;
		}

		@Override
		public ListDB parseRow(ResultSet resultSet) throws SQLException {
			long id = resultSet.getLong(1);
			return new ListDB(id, listName);
		}

		public void populateParameters(PreparedStatement statement) throws SQLException {
			statement.setLong(1, user.getId());
			statement.setString(2, listName);
		}

		@Override
		public String toString() {
			return "List by name '" + listName + "' for " + user;
		}
	}
	
	/**
	 * Finds the list that holds a given membership row; the id matched is the member row's own id,
	 * not the person's id.
	 */
	private static class ListByMemberQuery extends AbstractJDBCQuery<ListDB> {

		private long memberId;
	    private static final String SQL = "SELECT l.id,l.name FROM CsContactList l JOIN CsContactListMember m ON m.csContactListId=l.id WHERE m.id=?";
		
		public ListByMemberQuery(long memberId) {
			this.memberId = memberId;
		}

		public String getPreparedSQL() {
			return SQL;
		}

		@Override
		public ListDB parseRow(ResultSet resultSet) throws SQLException {
			long id = resultSet.getLong(1);
			String name = resultSet.getString(2);
			return new ListDB(id, name);
		}

		public void populateParameters(PreparedStatement statement) throws SQLException {
			statement.setLong(1, memberId);
		}

		@Override
		public String toString() {
			return "List by member ID '" + memberId;
		}
	}
	
	/**
	 * Returns every public list plus every list owned by the user, with id and name.
	 */
	private static class ListRLsQuery extends AbstractJDBCQuery<ListDB> {
		
		private final UserDB user;
		private static final String SQL = "SELECT l.id,l.name FROM CsContactList l WHERE l.isPublic=TRUE OR l.csUserId=?";
		
		public ListRLsQuery(UserDB user) {
			this.user = user;
		}

		public String getPreparedSQL() {
			return SQL;
		}

		@Override
		public ListDB parseRow(ResultSet resultSet) throws SQLException {
			long id = resultSet.getLong(1);
			String name = resultSet.getString(2);
			return new ListDB(id, name);
		}

		public void populateParameters(PreparedStatement statement) throws SQLException {
			statement.setLong(1, user.getId());
		}

		@Override
		public String toString() {
			return "All lists for " + user;
		}
	}
	
	/**
	 * Matches login names case-insensitively and skips deleted users.
	 */
	private static class UserByNameQuery extends AbstractJDBCQuery<UserDB> {
		
		private final String userName;
	    private static final String SQL = "SELECT u.id FROM CsUser u WHERE u.isDeleted=FALSE AND lower(u.loginname)=lower(?)";
		
		public UserByNameQuery(String name) {
			this.userName = name;
		}

		public String getPreparedSQL() {
			return SQL;
		}

		@Override
		public UserDB parseRow(ResultSet resultSet) throws SQLException {
			long id = resultSet.getLong(1);
			return new UserDB(id, userName);
		}

		public void populateParameters(PreparedStatement statement) throws SQLException {
			statement.setString(1, userName);
		}
		
		@Override
		public String toString() {
			return "User by name '" + userName + "'";
		}
	}
	
	/**
	 * Follows the user's defaultContactListId to a list. A row is returned only when that list is
	 * public or owned by the same user.
	 */
	private static class DefaultRlQuery extends AbstractJDBCQuery<ListDB> {
		
		private final UserDB user;
	    private static final String SQL = "SELECT l.id,l.name FROM CsContactList l JOIN CsUser u ON u.defaultContactListId=l.id WHERE (l.isPublic=TRUE OR l.csUserId=u.id) AND u.id=?";
		
		public DefaultRlQuery(UserDB user) {
			this.user = user;
		}

		public String getPreparedSQL() {
			return SQL;
		}

		@Override
		public ListDB parseRow(ResultSet resultSet) throws SQLException {
			long id = resultSet.getLong(1);
			String name = resultSet.getString(2);
			return new ListDB(id, name);
		}

		public void populateParameters(PreparedStatement statement) throws SQLException {
			statement.setLong(1, user.getId());
		}
		
		public String toString(){
			return "Default resource list for " + user;
		}
	}
	
	/**
	 * Matches the display name exactly, among public contacts and the user's own.
	 */
	private static class ContactByNameQuery extends AbstractJDBCQuery<ContactDB> {
		
		private final String contactName;
		private final UserDB user;
	    private static final String SQL = "SELECT c.id FROM CsContact c WHERE c.displayname=? AND (c.isPublic=TRUE OR c.csUserId=?)";
	    
		public ContactByNameQuery(String name, UserDB user) {
			this.contactName = name;
			this.user = user;
		}

		public String getPreparedSQL() {
			return SQL;
		}

		@Override
		public ContactDB parseRow(ResultSet resultSet) throws SQLException {
			long id = resultSet.getLong(1);
			return new ContactDB(id, contactName);
		}

		public void populateParameters(PreparedStatement statement) throws SQLException {
			statement.setString(1, contactName);
			statement.setLong(2, user.getId());
		}
		
		public String toString(){
			return "Contacts by name '" + contactName + "' for " + user;
		}
	}
	
	/**
	 * Matches a contact by one of its stored addresses. The join yields one row for each matching
	 * address row.
	 */
	private static class ContactByUriQuery extends AbstractJDBCQuery<ContactDB> {
		
		private final String contactUri;
		private final UserDB user;
	    private static final String SQL = "SELECT c.id,c.displayname FROM CsContact c JOIN CsContactAddress a ON a.csContactId=c.id WHERE a.address=? AND (c.isPublic=TRUE OR c.csUserId=?)";
	    
		public ContactByUriQuery(String uri, UserDB user) {
			this.contactUri = uri;
			this.user = user;
		}

		public String getPreparedSQL() {
			return SQL;
		}

		@Override
		public ContactDB parseRow(ResultSet resultSet) throws SQLException {
			long id = resultSet.getLong(1);
			String name = resultSet.getString(2);
			return new ContactDB(id, name);
		}

		public void populateParameters(PreparedStatement statement) throws SQLException {
			statement.setString(1, contactUri);
			statement.setLong(2, user.getId());
		}
		
		public String toString(){
			return "Contact by URI '" + contactUri + "' for " + user;
		}
	}
	
	/**
	 * Rejects a null wrapper at construction so that a missing dependency fails here and not at
	 * the first query.
	 */
	public RLstorageDB (JDBCWrapper jdbc){
		if(jdbc == null) throw new NullPointerException("The parameter can not be null");
		this.jdbc = jdbc;
	}
	
	/**
	 * Delegates to queryForSingle with a name lookup restricted by the user's visibility.
	 */
	public ListDB getRListByName(String name, UserDB user){
		return jdbc.queryForSingle(new ListByNameQuery(name, user));
	}
	
	@Override
	public List<EntityDB> getRListContent(ListDB listId, UserDB user, boolean noContacts){
		List<EntityDB> result = jdbc.queryForList(new UsersQuery(listId));

		if (!noContacts) {
			result.addAll(jdbc.queryForList(new ContactsQuery(listId, user)));
		}
		
		return result;
	}
	
	/**
	 * Delegates to queryForList; the result covers public lists as well as the user's own.
	 */
	public List<ListDB> getRLists(UserDB user){
		 return jdbc.queryForList(new ListRLsQuery(user));
	}
	
	@Override
	public ListDB getDefaultRList(UserDB user){
		 return jdbc.queryForSingle(new DefaultRlQuery(user));
	}
	
	/**
	 * Delegates to queryForSingle with a case-insensitive login-name match.
	 */
	public UserDB getUserByName(String userName){
		 return jdbc.queryForSingle(new UserByNameQuery(userName));
	}

	/**
	 * Delegates to queryForSingle with an exact display-name match.
	 */
	public ContactDB getContactByName(String name, UserDB user){
		return jdbc.queryForSingle(new ContactByNameQuery(name, user));
	}
	
	/**
	 * Delegates to queryForSingle with an exact address match.
	 */
	public ContactDB getContactByUri(String uri, UserDB user){
		return jdbc.queryForSingle(new ContactByUriQuery(uri, user));
	}
	
	@Override
	public ListDB getRListByListMember(long memberId) {
		return jdbc.queryForSingle(new ListByMemberQuery(memberId));
	}
}
