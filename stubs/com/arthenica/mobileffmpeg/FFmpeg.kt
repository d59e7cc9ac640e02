// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.FFmpeg: runs Debian's ffmpeg binary with the same arguments.
package com.arthenica.mobileffmpeg

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.InputStreamReader
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object FFmpeg {
    private val nextId = AtomicLong(3000)
    private val processes = ConcurrentHashMap<Long, Process>()
    private val cancelled = ConcurrentHashMap.newKeySet<Long>()
    private val timeRegex = Regex("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)")

    /** Waits for ffmpeg and returns its exit code. */
    @JvmStatic
    fun execute(arguments: Array<String>): Int = run(nextId.incrementAndGet(), arguments)

    /** Splits the command like a shell (quotes kept together), runs it on a thread, then calls back (id, rc) on the main thread. */
    @JvmStatic
    fun executeAsync(command: String, executeCallback: ExecuteCallback): Long {
        val id = nextId.incrementAndGet()
        val arguments = parseArguments(command)
        Thread {
            val rc = run(id, arguments)
            Handler(Looper.getMainLooper()).post { executeCallback.apply(id, rc) }
        }.start()
        return id
    }

    @JvmStatic
    @Synchronized
    fun cancel(executionId: Long) {
        cancelled.add(executionId)
        processes[executionId]?.destroy()
    }

    /**
     * Starts an external ffmpeg, looked up on the PATH, as a separate process, with stdin from
     * /dev/null and stderr merged into stdout; the real library runs its own bundled ffmpeg inside
     * the app process.
     */
    private fun run(id: Long, arguments: Array<String>): Int {
        val output = StringBuilder()
        val rc = try {
            val process = synchronized(this) {
                if (id in cancelled) return finish(id, output, Config.RETURN_CODE_CANCEL)
                ProcessBuilder(listOf("ffmpeg") + arguments).redirectErrorStream(true)
                    .redirectInput(File("/dev/null")).start().also { processes[id] = it }
            }
            val reader = InputStreamReader(process.inputStream)
            val line = StringBuilder()
            while (true) {
                val c = reader.read()
                if (c == -1 || c == '\r'.code || c == '\n'.code) {
                    // Only the time is read, parsed from ffmpeg's progress text; the real library
                    // fills every Statistics field from its native callbacks.
                    timeRegex.find(line)?.let { m ->
                        val (h, min, s) = m.destructured
                        val ms = ((h.toLong() * 3600 + min.toLong() * 60) * 1000 + (s.toDouble() * 1000).toLong()).toInt()
                        Config.statisticsCallback?.apply(Statistics(ms))
                    }
                    if (line.isNotEmpty()) output.append(line).append('\n')
                    line.setLength(0)
                    if (c == -1) break
                } else line.append(c.toChar())
            }
            process.waitFor()
        } catch (e: Exception) {
            output.append(e.toString())
            1
        }
        return finish(id, output, if (id in cancelled) Config.RETURN_CODE_CANCEL else rc)
    }

    private fun finish(id: Long, output: StringBuilder, rc: Int): Int {
        processes.remove(id)
        cancelled.remove(id)
        Config.lastCommandOutput = output.toString()
        return rc
    }

    private fun parseArguments(command: String): Array<String> {
        val list = ArrayList<String>()
        val current = StringBuilder()
        var quote: Char? = null
        var inArgument = false
        for (c in command) {
            when {
                quote != null && c == quote -> quote = null
                quote != null -> current.append(c)
                c == '"' || c == '\'' -> { quote = c; inArgument = true }
                c == ' ' -> if (inArgument) { list.add(current.toString()); current.setLength(0); inArgument = false }
                else -> { current.append(c); inArgument = true }
            }
        }
        if (inArgument) list.add(current.toString())
        return list.toTypedArray()
    }
}
