package jobs

import android.app.job.JobScheduler
import android.content.Context
import android.os.Build

object JobSchedulerCompat {
    /**
     * The app's JobScheduler; on API 34+ in the namespace of its own work.
     */
    fun getScheduler(context: Context): JobScheduler {
        val scheduler = context.getSystemService(JobScheduler::class.java)!!
        return if (Build.VERSION.SDK_INT >= 34) scheduler.forNamespace("androidx.work.systemjobscheduler") else scheduler
    }
}
