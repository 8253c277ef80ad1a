public class TaskConfig
{
  public TaskConfig() {}
  
  public static void loadTasks()
  {
    int i = 0;int j = 0;
    String str = GameScreen.canvas.loadTextResource("/option/task.txt");
    j = str.indexOf("=", str.indexOf("@count", i));
    i = str.indexOf("\r\n", j);
    int count = Integer.parseInt(str.substring(j + 1, i));
    tasks = new TaskSlot[count];
    boolean bool = true;
    j = str.indexOf("=", str.indexOf("@maincount", j));
    i = str.indexOf("\r\n", j);
    mainCount = Integer.parseInt(str.substring(j + 1, i));
    sideCount = count - mainCount;
    for (int k = 0; k < tasks.length; k++)
    {
      // Main tasks come first; the rest are side tasks.
      if (mainCount == k) {
        bool = false;
      }
      j = str.indexOf("=", str.indexOf("@task", j));
      i = str.indexOf("|", j);
      String str1 = str.substring(j + 1, i);
      j = str.indexOf("=", str.indexOf("@sw", j));
      i = str.indexOf("|", j);
      int m = Integer.parseInt(str.substring(j + 1, i));
      int[] arrayOfInt = null;
      // An "@km" entry belongs to this task only if it comes before the next "@task".
      if (((str.indexOf("@km", j) != -1) && (str.indexOf("@km", j) < str.indexOf("@task", j))) || ((str.indexOf("@km", j) != -1) && (str.indexOf("@task", j) == -1)))
      {
        j = str.indexOf("@km=", j);
        i = str.indexOf("|", j);
        String str2 = str.substring(j + "@km=".length(), i);
        arrayOfInt = ImageUtil.parseInts(str2, 2);
      }
      tasks[k] = new TaskSlot();
      tasks[k].id = k;
      tasks[k].isMain = bool;
      // Every task starts unfinished, and its id is its position in the table.
      tasks[k].finished = false;
      tasks[k].text = str1;
      tasks[k].kind = m;
      tasks[k].killTarget = arrayOfInt;
    }
  }
  
  public static TaskSlot[] tasks;
  public static int mainCount;
  public static int sideCount;
}
