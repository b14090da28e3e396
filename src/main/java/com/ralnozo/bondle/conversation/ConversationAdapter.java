/*
 * Feeds an expandable list where each group is a ConversationLog taken in order from the given
 * list, and its children are the raw key/value maps stored under that same log in the given map.
 * getGroupView shows a bold headline and an icon picked from the log's type. getChildView reuses
 * or inflates a child row through a ViewHolder, formats the detail text according to the group's
 * AuditLogType, strikes through old values in "old → new" style entries, and fills in a timestamp.
 * Every log in the list needs a list in the map, since every child lookup goes through that map.
 */
package com.ralnozo.bondle.conversation;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.model.AuditLogType;
import com.ralnozo.bondle.model.ConversationLog;
import com.ralnozo.bondle.utils.Utils;
import com.ralnozo.bondle.view.ViewHolder;

import java.util.List;
import java.util.Map;

class ConversationAdapter extends BaseExpandableListAdapter {

	private final Activity context;
	/**
	 * Group order and group count come from this list; getGroupId and getGroup index into it
	 * directly.
	 */
	private final List<ConversationLog> conversationLogDetails;
	/**
	 * Keyed by the same ConversationLog objects held in the list, so the key lookup depends on
	 * ConversationLog's equality; each value is the ordered child list for that group.
	 */
	private final Map<ConversationLog, List<Map<?,?>>> conversationLogDetailsMap;
	/**
	 * A single span instance is attached to the text of every row that shows a struck-through old
	 * value.
	 */
	private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();

	/**
	 * Keeps references to the caller's list and map rather than copies, so counts and contents are
	 * read afresh on each adapter call.
	 */
	public ConversationAdapter(Activity context,
			List<ConversationLog> conversationLogDetails,
			Map<ConversationLog, List<Map<?,?>>> conversationLogDetailsMap) {
		this.context = context;
		this.conversationLogDetailsMap = conversationLogDetailsMap;
		this.conversationLogDetails = conversationLogDetails;

	}

	/**
	 * Joins first and last name, adding a space only before the last name. For example, "Ann" plus
	 * "Lee" gives "Ann Lee", "Ann" alone gives "Ann", and "Lee" alone gives " Lee".
	 */
	private static String getPrettyUsername(Map<?,?> userMap, String defaultVal) {
		StringBuilder sb = new StringBuilder();
		if (userMap.get("firstName") != null) {
			sb.append(userMap.get("firstName").toString());
		}

		if (userMap.get("lastName") != null) {
			sb.append(" ");
			sb.append(userMap.get("lastName").toString());
		}

		// With neither name present the builder stays empty, so the caller's fallback is returned
		// instead.
		return sb.length() != 0 ? sb.toString() : defaultVal;
	}

	@Override
	public Map<?,?> getChild(int groupPosition, int childPosition) {
		// Finds the group's log by position, then its child list in the map, then the child by
		// position; a log missing from the map makes the second step fail.
		return conversationLogDetailsMap.get(conversationLogDetails.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The position is unique only within one group, which is all this id carries.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;

		// A fresh row gets its two text views registered in a ViewHolder stored as the row's tag,
		// so the read below works for new and recycled rows alike.
		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.child_item, parent, false);

			TextView txtAuditLogDetail = (TextView) rowView
					.findViewById(R.id.conversation_audit_log_detail);
			TextView txtAuditLogCreationTime = (TextView) rowView
					.findViewById(R.id.conversation_audit_log_creation_time);

			viewHolder = new ViewHolder();
			viewHolder.addView(txtAuditLogDetail);
			viewHolder.addView(txtAuditLogCreationTime);

			rowView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) rowView.getTag();
		TextView txtAuditLodDetail = (TextView) viewHolder
				.getView(R.id.conversation_audit_log_detail);

		Map<?,?> map = getChild(groupPosition, childPosition);

		// All children of a group are formatted by the type of their group's log, not by anything
		// in the child map itself.
		ConversationLog conversationLog = (ConversationLog) getGroup(groupPosition);
		AuditLogType auditLogType = conversationLog.getAuditLogType();

		switch (auditLogType) {
			case CLOSE_CONVERSATION:
			// Both types fall through to the same closed-conversation text.
			case UPDATE_CONVERSATION:
				txtAuditLodDetail.setText(context.getString(R.string.closed_conversation),
						BufferType.SPANNABLE);
				break;

			case REOPEN_CONVERSATION:
				txtAuditLodDetail.setText(context.getString(R.string.reopened_conversation),
						BufferType.SPANNABLE);
				break;

			case DELETE_CONVERSATION:
				txtAuditLodDetail.setText(map.get("topic").toString());
				break;

			case EDIT_CONVERSATION_NAME:
				// Rename entries carry nested "oldValue" and "newValue" maps, and each must hold a
				// "topic".
				Map<?,?> newValues = (Map<?,?>) map.get("newValue");
				Map<?,?> oldValues = (Map<?,?>) map.get("oldValue");

				// SPANNABLE is needed so getText() can be cast to Spannable below. The strike
				// covers characters 0 to the old topic's length, so it marks exactly the old topic
				// only while arrow_format places that argument first.
				txtAuditLodDetail.setText(context.getString(R.string.arrow_format, oldValues.get("topic").toString(),
						newValues.get("topic").toString()), BufferType.SPANNABLE);

				((Spannable) txtAuditLodDetail.getText()).setSpan(STRIKE_THROUGH_SPAN, 0,
						oldValues.get("topic").toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				break;

			case ADD_PARTICIPANT:
			case REMOVE_PARTICIPANT:
			case ACCEPT_INVITATION:
			case REJECT_INVITATION:
			case LEFT_CONVERSATION:
				// Shows the person's name when a first or last name is present, otherwise the
				// required "emailAddress".
				txtAuditLodDetail.setText(getPrettyUsername(map, map.get("emailAddress").toString()));
				break;

			case ADD_CONVERSATION_MESSAGE:
				txtAuditLodDetail.setText(map.get("message").toString());
				break;

			case EDIT_CONVERSATION_MESSAGE:
				Map<?,?> newMap = (Map<?,?>) map.get("newValue");
				txtAuditLodDetail.setText(newMap.get("message").toString(), BufferType.SPANNABLE);
				break;

			case ADD_FILE:
			case UPDATE_FILE:
			case DELETE_FILE:
			case VIEW_FILE:
			case DOWNLOAD_FILE:
			case ARCHIVE_FILE:
			case UNARCHIVE_FILE:
				txtAuditLodDetail.setText(map.get("name").toString());
				break;

			case DELETE_FILE_REVISION:
				txtAuditLodDetail.setText(map.get("fileName").toString());
				break;

			case SET_EXPIRATION_DATE:
			case UNSET_EXPIRATION_DATE:
				// Numeric fields arrive as Double and are truncated to long before formatting; a
				// value of another type makes the cast throw.
				txtAuditLodDetail.setText(Utils.getDisplayDate(((Double)map.get("expirationDate")).longValue()));
				break;

			case CHANGE_EXPIRATION_DATE:
				Map<?,?> oldExpirationValues = (Map<?,?>) map.get("oldValue");
				Map<?,?> newExpirationValues = (Map<?,?>) map.get("newValue");

				// The old date string is formatted once for the text and again for the span end;
				// both calls get the same input, so the strike length matches the displayed old
				// date.
				txtAuditLodDetail.setText(context.getString(R.string.arrow_format,
						Utils.getDisplayDate(((Double)oldExpirationValues.get("expirationDate")).longValue()),
						Utils.getDisplayDate(((Double)newExpirationValues.get("expirationDate")).longValue())),
						BufferType.SPANNABLE);

				((Spannable) txtAuditLodDetail.getText()).setSpan(STRIKE_THROUGH_SPAN, 0,
						Utils.getDisplayDate(((Double)oldExpirationValues.get("expirationDate")).longValue()).length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				break;

			case CHANGE_NAME:
				Map<?,?> oldNameValues = (Map<?,?>) map.get("oldValue");
				Map<?,?> newNameValues = (Map<?,?>) map.get("newValue");

				// Raw values go to the format, which uses their string form, while the span end
				// uses toString() of the same old name, keeping the two lengths equal.
				txtAuditLodDetail.setText(context.getString(R.string.arrow_format, oldNameValues.get("name"), newNameValues.get("name")),
						BufferType.SPANNABLE);

				((Spannable) txtAuditLodDetail.getText()).setSpan(STRIKE_THROUGH_SPAN, 0,
						oldNameValues.get("name").toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			case CHANGE_FILE_PATH:
				Map<?,?> oldPathValues = (Map<?,?>) map.get("oldValue");
				Map<?,?> newPathValues = (Map<?,?>) map.get("newValue");

				txtAuditLodDetail.setText(context.getString(R.string.arrow_format,
						oldPathValues.get("filePath"), newPathValues.get("filePath")),
						BufferType.SPANNABLE);

				((Spannable) txtAuditLodDetail.getText()).setSpan(STRIKE_THROUGH_SPAN, 0,
						oldPathValues.get("filePath").toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				break;

			case OVERWRITE_FILE:
				// The revision is parsed through its string form. For example, 3.0 gives "3.0",
				// then 3.0, then 3.
				txtAuditLodDetail.setText(context.getString(R.string.version_number,
						Double.valueOf(map.get("revision").toString()).intValue(), map.get("name")));
				break;

			case ADD_FILE_NOTE:
			case DELETE_FILE_NOTE:
				@SuppressWarnings("unchecked")
				String fileName = (String) ((Map<String, Object>) map.get("file")).get("name");
				txtAuditLodDetail.setText(context.getString(R.string.for_document, fileName, map.get("comment")));
				break;
			case UPDATE_FILE_NOTE:
				// This prefix is built in code rather than from a string resource, and the whole
				// result is joined through the concatenate format.
				@SuppressWarnings("unchecked")
				String f = "For document '" +
										(String) ((Map<String, Object>) map.get("file")).get("name") +
										"': ";
				txtAuditLodDetail.setText(context.getString(R.string.concatenate, f, map.get("comment")),
						BufferType.SPANNABLE);
				break;

			case CREATE_TASK:
				// "title" is required. Description, assignee, due date and time zone each fall
				// back to an empty string, and the time zone is wrapped in parentheses only when
				// present.
				StringBuilder sb = new StringBuilder();
				sb.append("Task title: ")
						.append(map.get("title").toString())
						.append("\n")
						.append("Description: ")
						.append((map.get("description") != null) ? map.get("description").toString() : "")
						.append("\n")
						.append("Assigned to: ")
						.append((map.get("assigneeDisplayName") != null) ? map.get("assigneeDisplayName").toString() : "")
						.append("\n")
						.append("Due date/Timezone: ")
						.append(map.get("dueDate") != null ?
								Utils.getDisplayDate(((Double)map.get("dueDate")).longValue()) : "")
						.append(map.get("dueDateTimeZone") != null ? " (" +
								map.get("dueDateTimeZone").toString() + ")" : "")
						.append("\n");

				txtAuditLodDetail.setText(sb.toString());

				break;

			case CHANGE_TASK_STATUS:
				Map<?,?> newTask = (Map<?,?>) map.get("newValue");
				Map<?,?> oldTask = (Map<?,?>) map.get("oldValue");

				String oldStatus = oldTask.get("status").toString();

				// The strike starts right after this prefix. For example, the title "Fix" gives
				// "For task 'Fix': ", which is 16 characters, so an old status "open" is struck
				// over 16 to 20, assuming the format puts the old status directly after the title.
				String title = "For task '" + oldTask.get("title").toString() + "': ";
				txtAuditLodDetail.setText(context.getString(R.string.concatenate_arrow_format, title, oldStatus,
						newTask.get("status")), BufferType.SPANNABLE);
				((Spannable) txtAuditLodDetail.getText()).setSpan(STRIKE_THROUGH_SPAN, title.length(),
						title.length() + oldStatus.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			case CHANGE_TASK_ASSIGNEE:
				Map<?,?> newTaskAssignee = (Map<?,?>) map.get("newValue");
				Map<?,?> oldTaskAssignee = (Map<?,?>) map.get("oldValue");

				// A missing assignee on either side is shown as "Unassigned", and that word's
				// length then sets the strike span.
				String oldAssignee = ((oldTaskAssignee.get("assigneeDisplayName") != null) ?
						oldTaskAssignee.get("assigneeDisplayName").toString() : "Unassigned");
				String newAssignee = ((newTaskAssignee.get("assigneeDisplayName") != null) ?
						newTaskAssignee.get("assigneeDisplayName").toString() : "Unassigned");

				String titleTaskAssignee = "For task '" + oldTaskAssignee.get("title").toString() + "': ";
				txtAuditLodDetail.setText(context.getString(R.string.concatenate_arrow_format, titleTaskAssignee,
						oldAssignee, newAssignee), BufferType.SPANNABLE);
				((Spannable) txtAuditLodDetail.getText()).setSpan(STRIKE_THROUGH_SPAN, titleTaskAssignee.length(),
						titleTaskAssignee.length() + oldAssignee.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			case UPDATE_TASK:
				Map<?,?> newDataTask = (Map<?,?>) map.get("newValue");
				Map<?,?> oldDataTask = (Map<?,?>) map.get("oldValue");

				String oldDtaTask = "For task '" + oldDataTask.get("title").toString() + "': ";
				String oldDataInfo = buildTaskDetailInfo(oldDataTask);
				String newDataInfo = buildTaskDetailInfo(newDataTask);

				// The strike starts after the prefix plus one newline, so it marks the old detail
				// block only while the new-line arrow format puts exactly one newline between
				// them.
				txtAuditLodDetail.setText(context.getString(R.string.concatenate_new_line_arrow_format, oldDtaTask,
						oldDataInfo, newDataInfo), BufferType.SPANNABLE);
				((Spannable) txtAuditLodDetail.getText()).setSpan(STRIKE_THROUGH_SPAN, (oldDtaTask + "\n").length(),
						(oldDtaTask + "\n").length() + oldDataInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			case ADD_TASK_NOTE:
			case DELETE_TASK_NOTE:
			case UPDATE_TASK_NOTE:
				// Task note types read the task title from a nested "task" map.
				@SuppressWarnings("unchecked")
				String titleTask = (String) ((Map<String, Object>) map.get("task")).get("title");
				txtAuditLodDetail.setText(context.getString(R.string.for_task, titleTask, map.get("comment")),
						BufferType.SPANNABLE);
				break;

			case SET_CONVERSATION_OWNERSHIP:
			case UNSET_CONVERSATION_OWNERSHIP:
				txtAuditLodDetail.setText(context.getString(R.string.display_name,
						map.get("displayName"), map.get("emailAddress")));
				break;

			default:
				// Clearing the text on an unhandled type keeps a recycled row from showing the
				// previous entry's detail.
				txtAuditLodDetail.setText("");

		}

		TextView txtAuditLodCreation = (TextView) viewHolder
				.getView(R.id.conversation_audit_log_creation_time);

		// For these three types the time comes from the entry's own date field: "lastActiveDate"
		// inside newValue for renames, and top-level "lastModifiedDate" otherwise. When that field
		// is absent, the log's creation time is used.
		if (auditLogType == AuditLogType.EDIT_CONVERSATION_NAME ||
				auditLogType == AuditLogType.EDIT_CONVERSATION_MESSAGE ||
				auditLogType == AuditLogType.UPDATE_FILE_NOTE ) {

			if (auditLogType == AuditLogType.EDIT_CONVERSATION_NAME)  {
				Map<?,?> newValues = (Map<?,?>) map.get("newValue");
				txtAuditLodCreation.setText((newValues.get("lastActiveDate") != null) ?
						Utils.getDisplayDateAndTime(((Double)newValues.get("lastActiveDate")).longValue())
						: Utils.getDisplayDateAndTime(conversationLog.getCreationTime()));
			} else {
				txtAuditLodCreation.setText((map.get("lastModifiedDate") != null) ?
						Utils.getDisplayDateAndTime(((Double)map.get("lastModifiedDate")).longValue())
						: Utils.getDisplayDateAndTime(conversationLog.getCreationTime()));
			}
		}
		else {
			// Here "lastModifiedDate" may hold a non-Double value. The cast then throws
			// ClassCastException, which drops the row back to the log's creation time.
			try {
				txtAuditLodCreation.setText((map.get("lastModifiedDate") != null) ?
						Utils.getDisplayDateAndTime(((Double)map.get("lastModifiedDate")).longValue())
						: Utils.getDisplayDateAndTime(conversationLog.getCreationTime()));
			}
			catch (ClassCastException e) {
				txtAuditLodCreation.setText(Utils.getDisplayDateAndTime(conversationLog.getCreationTime()));
			}
		}

		return rowView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Looks up the child list the same way getChild does, so both depend on the list and map
		// staying in step.
		return conversationLogDetailsMap.get(conversationLogDetails.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return conversationLogDetails.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return conversationLogDetails.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids come from the log's hashCode, so two logs with equal hashes share an id even though
		// hasStableIds reports true.
		return conversationLogDetails.get(groupPosition).hashCode();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;

		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.group_item, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.addView(rowView.findViewById(R.id.conversation_audit_log));
			viewHolder.addView(rowView.findViewById(R.id.auditLogIcon));

			rowView.setTag(viewHolder);
		} else {
			// A recycled group row already carries its ViewHolder, created in the branch above.
			viewHolder = (ViewHolder) rowView.getTag();
		}

		TextView txtAuditLod = (TextView) viewHolder
				.getView(R.id.conversation_audit_log);
		ImageView imgAuditIcon = (ImageView) viewHolder.getView(R.id.auditLogIcon);
		// The typeface is set on every bind, so a recycled row always shows bold.
		txtAuditLod.setTypeface(null, Typeface.BOLD);

		ConversationLog conversationLog = (ConversationLog) getGroup(groupPosition);

		// The group message replaces the single message only when the log has more than one detail
		// entry and that group message is non-empty.
		if (conversationLog.getDetail().length > 1
				&& conversationLog.getGroupMessage() != null &&
				!TextUtils.isEmpty(conversationLog.getGroupMessage())) {
			txtAuditLod.setText(conversationLog.getGroupMessage());
		} else {
			txtAuditLod.setText(conversationLog.getMessage());
		}
		// The cases match ordinal values, so inserting or reordering constants in AuditLogType
		// changes which types get which icon; a null type leaves whatever icon the recycled row
		// had.
		if (conversationLog.getAuditLogType() != null) {
			// icon is chosen by the position of the type in AuditLogType
			switch (conversationLog.getAuditLogType().ordinal()) {
				case 11:
				case 12:
				case 13:
				case 14:
				case 16:
					imgAuditIcon.setImageResource(R.drawable.ic_icon_activity_docs);
					break;

				case 28:
				case 29:
				case 30:
					imgAuditIcon.setImageResource(R.drawable.ic_icon_activity_comment);
					break;

				case 15:
					imgAuditIcon.setImageResource(R.drawable.ic_icon_download);
					break;

				case 6:
				case 8:
				case 9:
				case 10:
					imgAuditIcon.setImageResource(R.drawable.ic_icon_menu_contacts_orange);
					break;

				default:
					// Every ordinal not listed above gets the default activity icon.
					imgAuditIcon.setImageResource(R.drawable.icon_activity_bondle);
			}
		}

		return rowView;
	}

	/**
	 * Builds the multi-line block for one side of an UPDATE_TASK entry. "title" and "status" are
	 * required, and the other fields become empty when absent. Unlike CREATE_TASK, the labels have
	 * no space after the colon, and the time zone is not wrapped in parentheses.
	 */
	private String buildTaskDetailInfo(Map<?,?> map) {
		StringBuilder sb = new StringBuilder();
		sb.append("Title: ").
			append(map.get("title").toString()).
			append("\n").
			append("Description:");

		sb.append(map.get("description") != null ? map.get("description").toString() : "").
			append("\n").
			append("Due Date:").
			append(map.get("dueDate") != null ?
					Utils.getDisplayDate(((Double)map.get("dueDate")).longValue()) : "").
			append("\n").
			append("Due Date Timezone:").
			append(map.get("dueDateTimeZone") != null ? map.get("dueDateTimeZone").toString() : "").
			append("\n").
			append("Assignee:").
			append(map.get("assigneeDisplayName") != null ? map.get("assigneeDisplayName").toString() : "").
			append("\n").
			append("Status:").
			append(map.get("status").toString());

		return sb.toString();
	}

	@Override
	public boolean hasStableIds() {
		// Tells the list to trust getGroupId and getChildId across data changes, which rests on
		// log hash codes and child positions.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected, whatever its type.
		return true;
	}

}
