/*
 * Task list adapter that maps each Task2's view type to an int row type: PROGRESS is 1, CHECKBOX
 * is 2, and anything else is 0. TaskViewHolder then builds the matching holder. updateProgress
 * changes one task in place and refreshes only that row.
 */
package co.welmevia.adapter;

import android.view.ViewGroup;

import app.task.Task2;
import app.task.TaskViewType;
import app.ui.base.BaseActivity;
import co.welmevia.adapter.base.BaseChallengeViewHolder;
import co.welmevia.adapter.tasks.TaskViewHolder;

public class ProgressCheckAdapter extends BaseListAdapter<Task2> {

	public ProgressCheckAdapter(BaseActivity activity) {
		super(activity);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		Task2 task = items.get(position);
		if (task.getViewType() == TaskViewType.PROGRESS) {
			return 1;
		} else if (task.getViewType() == TaskViewType.CHECKBOX) {
			return 2;
		} else {
			return 0;
		}
	}

	@Override
	public BaseChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType2) {
		TaskViewHolder holder = new TaskViewHolder(parent);
		return holder.createViewHolder(parent, viewType2);
	}

	/**
	 * Stops at the first task with a matching id; an unknown id changes nothing and notifies
	 * nothing.
	 */
	public void updateProgress(long taskId, int progress) {
		for (int x = 0; x < getItems().size(); x++) {
			Task2 item = getItems().get(x);
			if (item.getTaskId() == taskId) {
				item.setProgress(progress);
				notifyItemChanged(x);
				break;
			}
		}
	}
}
