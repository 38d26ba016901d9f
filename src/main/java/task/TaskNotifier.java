package task;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the Android task of each session launched as a separate task, so that opening the same
 * session again can bring its task to the front instead of starting a second one.
 */
public class TaskNotifier {
    private final Map<Integer, List<Object>> tasks = new ConcurrentHashMap<>();

    private static List<Object> keyOf(String serverId, String title, int quality, String taskKey) {
        return Arrays.asList(serverId, title, quality, taskKey);
    }

    public void addTask(int taskId, String serverId, String title, int quality, String taskKey) {
        tasks.put(taskId, keyOf(serverId, title, quality, taskKey));
    }

    public void removeTask(int taskId) {
        tasks.remove(taskId);
    }

    /**
     * @return the id of the task running that session, or null when there is none.
     */
    public Integer findTaskId(String serverId, String title, int quality, String taskKey) {
        List<Object> key = keyOf(serverId, title, quality, taskKey);
        for (Map.Entry<Integer, List<Object>> task : tasks.entrySet()) {
            if (task.getValue().equals(key)) {
                return task.getKey();
            }
        }
        return null;
    }
}
