package workmanager

/**
 * Work to enqueue: ids that run after all of their parents' ids.
 */
class WorkContinuation(
    val workManager: WorkRuntime,
    val ids: List<String>,
    val parents: List<WorkContinuation> = emptyList(),
) {
    companion object {
        fun prerequisitesFor(c: WorkContinuation): Set<String> = c.parents.flatMapTo(HashSet()) { it.ids }
    }
}
