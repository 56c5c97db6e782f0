package cc.leme.jf.client.model;

/**
 * A running task, known by its id.
 */
public class TaskBean {
	private int taskID;

	public int getTaskID() {
		return taskID;
	}
}
