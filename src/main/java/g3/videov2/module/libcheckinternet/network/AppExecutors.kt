package g3.videov2.module.libcheckinternet.network

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Background executor for network checks. */
class AppExecutors(val networkIO: Executor = Executors.newSingleThreadExecutor())
