package app.privirel.access.device

import java.io.File

// Converts platform separators (`\` on Windows) to `/`. Where the separator is not `\`,
// this returns `this` unchanged.
fun String.separatorsToUnix(): String =
    if (File.separatorChar != '\\') this else replace('\\', '/')
