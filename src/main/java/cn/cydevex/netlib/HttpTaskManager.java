/*
 * Limits how many HTTP tasks run at once. addTask and addTaskFirst start a task straight away
 * while fewer than the limit are running, and otherwise queue it at the back or the front.
 * onTaskFinish frees the finished task's slot and starts the task at the head of the queue. Each
 * task is given this manager before it is started or queued.
 */
package cn.cydevex.netlib;

import java.util.HashSet;
import java.util.LinkedList;

public class HttpTaskManager {
	private final LinkedList<HttpTask> m_waiting_tasks;
	private final int m_max_running_tasks;
	private final HashSet<HttpTask> m_running_tasks;
	
	public HttpTaskManager(int max_running_task) {
		m_waiting_tasks = new LinkedList<HttpTask>();
		m_max_running_tasks = max_running_task;
		// A negative limit makes this HashSet constructor throw. A limit of zero means addTask
		// never starts a task and only queues it.
		m_running_tasks = new HashSet<HttpTask>(m_max_running_tasks);
	}
	
	public void close() {
		// Only forgets both collections; no running or waiting task is notified.
		m_waiting_tasks.clear();
		m_running_tasks.clear();
	}
	
	public int size() {
		return m_running_tasks.size() + m_waiting_tasks.size();
	}
	
	public void addTask(HttpTask task) {
		task.setManager(this);
		if(m_running_tasks.size() < m_max_running_tasks) {
			m_running_tasks.add(task);
			task.execute();
		} else {
			m_waiting_tasks.add(task);
		}
	}
	
	public void addTaskFirst(HttpTask task) {
		task.setManager(this);
		if(m_running_tasks.size() < m_max_running_tasks) {
			m_running_tasks.add(task);
			task.execute();
		} else {
			m_waiting_tasks.addFirst(task);
		}
	}
	
	public boolean removeWaittingTask(HttpTask task) {
		return m_waiting_tasks.remove(task);
	}
	
	/**
	 * Only this method takes tasks out of the running set, so every finish must be reported here
	 * or the queue never drains.
	 */
	public void onTaskFinish(HttpTask task) {
		m_running_tasks.remove(task);
		if(m_waiting_tasks.size() != 0) {
			HttpTask waiting_task = m_waiting_tasks.removeFirst();
			m_running_tasks.add(waiting_task);
			waiting_task.execute();
		}
	}
}
