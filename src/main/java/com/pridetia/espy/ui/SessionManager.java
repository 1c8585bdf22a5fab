/*
 * Holds one process-wide list of open alarm sessions and the listeners told when an alarm starts,
 * reports a position or stops. The first getInstance call creates the manager and loads from
 * SQLite, through jOOQ, every alarm whose STOPPED column is 0, each paired with its newest
 * position row. Later calls find sessions by alarm UUID or device id, change fields of their
 * in-memory records, and send the matching OnAlarmEvent callback to each listener in the order it
 * was added.
 */
package com.pridetia.espy.ui;

import android.content.Context;

import com.pridetia.espy.dao.DAO;
import com.pridetia.espy.dao_schema.Tables;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmPositionRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;
import org.jooq.impl.UpdatableRecordImpl;

public class SessionManager {

	private static SessionManager instance;
	/**
	 * Static and set only by the first getInstance call, so contexts passed later are ignored.
	 */
	private static Context ctx;
	private List<OnAlarmEvent> listeners;
	private List<Session> sessions;

	private static DSLContext dsl;
	private static Connection connection;

	private SessionManager(Context ctx)
	{
		SessionManager.ctx=ctx;
	}

	public static synchronized SessionManager getInstance(Context ctx)
	{
		if (instance == null) {
			instance = new SessionManager(ctx);
			// init must run before syncWithDB, which appends to the sessions list that init
			// creates.
			instance.init();
			instance.syncWithDB();
		}
		return instance;
	}

	private void init()
	{
		instance.listeners = new ArrayList<>();
		instance.sessions = new ArrayList<>();
	}

	public void addListener(OnAlarmEvent listener)
	{
		instance.listeners.add(listener);
	}

	public int getListenerCount()
	{
		// Returns the list size, or 0 when the list is null or empty.
		return instance.listeners!=null && instance.listeners.size()>0 ?instance.listeners.size():0;
	}

	public interface OnAlarmEvent {
		void onAlarmStart(Session session);
		void onAlarmPosition(UpdatableRecordImpl<?> record);
		void onAlarmStop(Session session);
	}

	public void syncWithDB()
	{
		try {
			connection = DAO.getInstance(ctx).getConnection();
			dsl = DSL.using(connection, SQLDialect.SQLITE);

			List<SystemSmsAlarmRecord> originalAlarms = dsl
					.selectFrom(Tables.SYSTEM_SMS_ALARM)
					.where(Tables.SYSTEM_SMS_ALARM.STOPPED.eq(0))
					.fetch();
			for (SystemSmsAlarmRecord alarm : originalAlarms) {

				// Takes the position row with the highest id for this alarm's UUID; fetchOne gives
				// null when there is none, so a loaded session's last position can be null.
				SystemSmsAlarmPositionRecord position = dsl.selectFrom(Tables.SYSTEM_SMS_ALARM_POSITION)
						.where(Tables.SYSTEM_SMS_ALARM_POSITION.UUID_ALARM.eq(alarm.getUuidAlarm()))
						.orderBy(Tables.SYSTEM_SMS_ALARM_POSITION.ID_SYSTEM_SMS_ALARM_POSITION.desc())
						.limit(1)
						.fetchOne();
				Session session = new Session(alarm);

				session.addLastPosition(position);
				// Writes the record's own values back through Session, which normalises
				// interaction: a stored 1 stays 1 and any other value becomes 0.
				session.setUserInteraction(alarm.getUserInteraction()==1?true:false);
				session.setZoomLevel((float)alarm.getZoomLevel());

				instance.sessions.add(session);
			}
			// Closed here on success; connection is cleared only after a successful close, so the
			// finally block closes it when a query threw.
			connection.close();
			connection = null;

		} catch(Exception e){
			// Sessions loaded before the failure stay in the list.
			e.printStackTrace();
		}
		finally {
			if (connection != null) {
				try {
					connection.close();
					connection = null;
				} catch (SQLException e) {}
			}
		}
	}

	/**
	 * Adding a session sends no event; fireAlarmStart has to be called on its own.
	 */
	public void addSession(SystemSmsAlarmRecord alarmRecord)
	{
		Session session=new Session(alarmRecord);
		instance.sessions.add(session);
    }

	public void addSession(SystemSmsAlarmRecord alarmRecord, SystemSmsAlarmPositionRecord lastPositionRecord)
	{
		Session session=new Session(alarmRecord);
		session.addLastPosition(lastPositionRecord);
		instance.sessions.add(session);
	}

	/**
	 * Notifies listeners for the first session whose UUID matches; an unknown UUID sends nothing.
	 */
	public void fireAlarmStart(SystemSmsAlarmRecord alarmRecord)
	{
		if(instance.sessions!=null && instance.sessions.size()>0)
			for (Session session:instance.sessions)
				if(session.getAlarmRecord().getUuidAlarm().equals(alarmRecord.getUuidAlarm()))
				{
					instance.fireAlarmStart(session);
					return;
				}
	}

	/**
	 * Only the in-memory record changes; nothing here writes it back to the database. An unknown
	 * UUID is ignored.
	 */
	public void setUserInteraction(String uuidAlarm, boolean interaction)
	{
		if(instance.sessions!=null && instance.sessions.size()>0)
		{
			int index=-1;
			for (int i = 0; i < instance.sessions.size(); i++) {
				if (instance.sessions.get(i).getAlarmRecord().getUuidAlarm().equals(uuidAlarm)) {
					index = i;
					break;
				}
			}
			if (index != -1)
				instance.sessions.get(index).setUserInteraction(interaction);
		}
	}

	public void setAlarmZoom(String uuidAlarm, float mapZoom)
	{
		if(instance.sessions!=null && instance.sessions.size()>0)
		{
			int index=-1;
			for (int i = 0; i < instance.sessions.size(); i++) {
				if (instance.sessions.get(i).getAlarmRecord().getUuidAlarm().equals(uuidAlarm)) {
					index = i;
					break;
				}
			}
			if (index != -1)
				instance.sessions.get(index).setZoomLevel(mapZoom);
		}
	}

	public void setMuted(String uuidAlarm, boolean mute)
	{
		if(instance.sessions!=null && instance.sessions.size()>0)
		{
			int index=-1;
			for (int i = 0; i < instance.sessions.size(); i++) {
				if (instance.sessions.get(i).getAlarmRecord().getUuidAlarm().equals(uuidAlarm)) {
					index = i;
					break;
				}
			}
			if (index != -1)
				instance.sessions.get(index).setMuted(mute);
		}
	}

	/**
	 * Calls getMuted on every session, so each needs a non-null alarm record.
	 */
	public int getCountMuted()
	{
		int count = 0;
		if(instance.sessions!=null && instance.sessions.size()>0)
			for(int i = 0; i!=instance.sessions.size();++i)
				if(instance.sessions.get(i).getMuted())
					count++;

		return count;
	}

	/**
	 * Returns the first session for this device, or null when none matches.
	 */
	public Session getSessionByIdDevice(int idDevice)
	{
		if(instance.sessions!=null && instance.sessions.size()>0)
			for (Session session:instance.sessions)
				if(session.getAlarmRecord().getIdDevice().equals(idDevice))
					return session;

		return null;
	}

	/**
	 * A position whose UUID matches no session is dropped without any event.
	 */
	public void addLastPositionRecord(SystemSmsAlarmPositionRecord alarmPositionRecord)
	{
		if(instance.sessions!=null && instance.sessions.size()>0)
			for (Session session:instance.sessions)
				if(session.getAlarmRecord().getUuidAlarm().equals(alarmPositionRecord.getUuidAlarm()))
				{
					session.addLastPosition(alarmPositionRecord);
					instance.fireAlarmPosition(session.getLastPositionRecord());
					return;
				}
	}

	public int getCount()
	{
		return instance.sessions.size();
	}

	/**
	 * With sessions for devices 3, 3 and 5 and idDevice 3, the count is 1.
	 */
	public int getCountAlarmOtherThan(int idDevice)
	{
		int count = 0;
		if(instance.sessions!=null && instance.sessions.size()>0)
			for(int i = 0; i!=instance.sessions.size();++i)
				if(!instance.sessions.get(i).getAlarmRecord().getIdDevice().equals(idDevice))
					count++;
		return count;
	}

	public void removeSession(String uuidAlarm)
	{
		if(instance.sessions!=null && instance.sessions.size()>0)
		{
			int index=-1;
			Session session;
			for(int i = 0; i!=instance.sessions.size();++i)
			{
				session=instance.sessions.get(i);
				if(session.getAlarmRecord().getUuidAlarm().equals(uuidAlarm))
				{
					// Listeners get onAlarmStop before the session leaves the list, so during the
					// callback the session is still present.
					instance.fireAlarmStop(session);
					index=i;
					break;
				}
			}

			if(index!=-1)
				instance.sessions.remove(index);
		}
	}

	/**
	 * The three fire methods send the same call to every listener in list order and do nothing
	 * when none are registered.
	 */
	public void fireAlarmStart(Session session){
		if(instance.listeners!=null && instance.listeners.size()>0){
			for (OnAlarmEvent listener : instance.listeners)
				listener.onAlarmStart(session);
		}
	}

	public void fireAlarmPosition(UpdatableRecordImpl<?> alarmPositionRecord){
		if(instance.listeners!=null && instance.listeners.size()>0){
			for (OnAlarmEvent listener : instance.listeners)
				listener.onAlarmPosition(alarmPositionRecord);
		}
	}

	public void fireAlarmStop(Session session){
		if(instance.listeners!=null && instance.listeners.size()>0){
			for (OnAlarmEvent listener : instance.listeners)
				listener.onAlarmStop(session);
		}
	}
}
