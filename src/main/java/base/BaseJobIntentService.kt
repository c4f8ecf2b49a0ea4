package base

import androidx.core.app.JobIntentService

/**
 * The JobIntentService that the SDK's jobs extend.
 */
abstract class BaseJobIntentService : JobIntentService()
