/*
 * Builds new group items that carry test progress, so the input list is never changed.
 */
package app.proxy

/**
 * Overlay the [tests] progress onto these groups as pure data; a group with no
 * test in [tests] is returned unchanged.
 */
fun List<ProxyGroupItem>.applyTestResults(tests: Map<String, GroupTestProgress>): List<ProxyGroupItem> {
    // With no tests at all, the same list instance is returned.
    if (tests.isEmpty()) return this
    return map { group ->
        tests[group.name]?.let { progress ->
            group.copy(
                members =
                    group.members.map { member ->
                        progress.delays[member.name]?.let { member.copy(delay = it) } ?: member
                    },
                testProgress = progress.progress,
            )
        } ?: group
    }
}
