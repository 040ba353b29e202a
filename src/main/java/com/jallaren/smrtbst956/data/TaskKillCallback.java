/*
 * Callback contract: TaskKilled receives a killed Application, and KillFinished takes no
 * arguments.
 */
package com.jallaren.smrtbst956.data;

public abstract interface TaskKillCallback
{
  public abstract void TaskKilled(Application app);

  public abstract void KillFinished();
}
