package app.privirel.access.repo

import app.privirel.access.api.ApiError

/**
 * Domain-level result wrapper for repository operations.
 *
 * Wraps API responses and local data into type-safe domain results.
 */
sealed interface RepoResult<out T> {
    /**
     * True when this result represents an in-flight operation.
     */
    val loading: Boolean

    /**
     * Successful operation with data.
     *
     * @property data The result payload.
     * @property cached True if data came from local cache, false if fresh from network.
     * @property loading Optional loading state for the repository wrapper.
     */
    data class Data<T : Any>(
        val data: T,
        val cached: Boolean = false,
        override val loading: Boolean = false,
    ) : RepoResult<T>

    /**
     * Operation encountered a validation error.
     *
     * @property errors Map of field names to error details (from server).
     */
    data class ValidationError(
        val errors: Map<String, Array<ApiError>>,
    ) : RepoResult<Nothing> {
        /**
         * Validation and network errors are final results, so they never report loading.
         */
        override val loading: Boolean = false
    }

    /**
     * Network error.
     */
    data object NetworkError : RepoResult<Nothing> {
        override val loading: Boolean = false
    }

    /**
     * Result without data; may still be loading.
     */
    data class Empty(
        override val loading: Boolean,
    ) : RepoResult<Nothing>
}
