/*
 * Drives enqueuing through TaskRunner kind 24 and rescheduling through kind 25 against an
 * in-memory work database. A single scheduler records each batch of ids it receives. The
 * configuration allows two ids per scheduling pass and four unfinished items in all, and the tests
 * read workspec and dependency back as colon-joined rows.
 */
package app.work

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import data.DatabaseFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import workmanager.Configuration
import workmanager.Scheduler
import workmanager.WorkContinuation
import workmanager.WorkDatabase
import workmanager.WorkRuntime

@RunWith(RobolectricTestRunner::class)
class WorkTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = TaskRunner(26, DatabaseFactory())() as SQLiteDatabase
    private val scheduled = ArrayList<List<String>>()
    private val runtime = WorkRuntime(context, Configuration(2, 4), WorkDatabase(db), listOf(Scheduler { scheduled.add(it) }))

    private fun enqueue(vararg ids: String, parents: List<WorkContinuation> = emptyList()) =
        WorkContinuation(runtime, ids.toList(), parents).also { TaskRunner(24, it)() }

    private fun rows(sql: String) = db.rawQuery(sql, null).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString(":") { c.getString(it) } else null }.toList()
    }

    @Test
    fun enqueuedWorkIsScheduledAndChildrenWaitForParents() {
        val parent = enqueue("a", "b", "c")
        enqueue("d", parents = listOf(parent))
        // Only two of a, b and c fit the scheduler limit; d is blocked, so the second enqueue adds
        // no batch.
        assertEquals(listOf(listOf("a", "b")), scheduled)
        assertEquals(listOf("a:0", "b:0", "c:0", "d:4"), rows("SELECT id, state FROM workspec ORDER BY id"))
        // There is one dependency row for each prerequisite of d.
        assertEquals(listOf("d:a", "d:b", "d:c"), rows("SELECT * FROM dependency ORDER BY prerequisite_id"))
        // c stays enqueued and unstamped until a later pass.
        assertEquals(listOf("c"), rows("SELECT id FROM workspec WHERE schedule_requested_at = -1 AND state = 0"))
    }

    @Test
    fun rejectedWorkLeavesTheDatabaseAsItWas() {
        val first = enqueue("a")
        // Enqueuing an id that is also among its own prerequisites is refused as a cycle.
        val cycle = assertThrows(IllegalStateException::class.java) { enqueue("a", parents = listOf(first)) }
        assertTrue(cycle.message!!.startsWith("WorkContinuation has cycles ("))
        // One unfinished item plus four new ids makes five, past the limit of four.
        assertThrows(IllegalArgumentException::class.java) { enqueue("b", "c", "d", "e") }
        // f would insert, but a repeats a primary key; the whole enqueue is undone, so f is not
        // left behind.
        assertThrows(SQLiteConstraintException::class.java) { enqueue("f", "a") }
        assertEquals(listOf("a"), rows("SELECT id FROM workspec"))
        assertEquals(listOf(listOf("a")), scheduled)
    }

    @Test
    fun rescheduleCancelsPendingJobsAndSchedulesUnfinishedWorkAnew() {
        val jobs = context.getSystemService(JobScheduler::class.java)!!
        val service = ComponentName(context, "app.work.JobService")
        // Two pending jobs with a minute's latency stay pending until rescheduling cancels them.
        for (id in 1..2) jobs.schedule(JobInfo.Builder(id, service).setMinimumLatency(60_000).build())
        enqueue("a")
        TaskRunner(25, runtime)()
        assertEquals(emptyList<JobInfo>(), jobs.allPendingJobs)
        // a was scheduled once at enqueue and again after rescheduling reset its stamp.
        assertEquals(listOf(listOf("a"), listOf("a")), scheduled)
    }
}
