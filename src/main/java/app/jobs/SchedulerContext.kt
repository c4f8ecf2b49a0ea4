package app.jobs

import android.app.Application
import alarm.AlarmScheduler

/**
 * Holds the scheduler and the application for use by jobs.
 */
class SchedulerContext(val alarmScheduler: AlarmScheduler, val application: Application)
