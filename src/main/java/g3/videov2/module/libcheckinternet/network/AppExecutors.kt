package g3.videov2.module.libcheckinternet.network

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Background executor for network checks, shared by all screens. */
class AppExecutors {
    val networkIO: Executor = NETWORK_IO

    private companion object {
        val NETWORK_IO: Executor = Executors.newSingleThreadExecutor { Thread(it, "network-check").apply { isDaemon = true } }
    }
}
