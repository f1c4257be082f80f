/*
 * Wraps JobScheduler calls so that a failure is logged under one tag rather than thrown.
 * getPendingJobs keeps only the jobs whose service is in the caller's package, and gives null when
 * there is no list to filter.
 */
package jobs

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.Context
import android.util.Log

object JobSchedulerHelper {
    private const val TAG = "JobSchedulerHelper"

    /**
     * This app's pending jobs; null when the scheduler is missing or throws.
     */
    fun getPendingJobs(context: Context, jobScheduler: JobScheduler?): List<JobInfo>? {
        val jobs = try {
            jobScheduler?.allPendingJobs
        } catch (e: Throwable) {
            Log.e(TAG, "getAllPendingJobs() failed", e)
            null
        }
        return jobs?.filter { it.service.packageName == context.packageName }
    }

    fun cancelJob(jobScheduler: JobScheduler?, id: Int) {
        try {
            // A null scheduler throws here as well, and is only logged.
            jobScheduler!!.cancel(id)
        } catch (e: Throwable) {
            Log.e(TAG, "Could not cancel job $id", e)
        }
    }
}
