/*
 * Holds an activity's attribution type, where only DIRECT counts as direct.
 */
package attribution

class ActivityRecord(val type: ActivityType)

enum class ActivityType {
    DIRECT, INDIRECT, UNATTRIBUTED;

    fun isDirect() = this == DIRECT
}
