/*
 * Runs one of many unrelated tasks, picked by the integer kind, on a payload that the chosen
 * branch casts to the type it needs, so a payload of the wrong type fails with ClassCastException.
 * Each branch returns its task's result, or Unit. The largest branch decodes an image: a bounds
 * pass and an EXIF pass read peeking copies of the source, then BitmapFactory options for config,
 * sampling and density scaling are set, the full decode runs, and the bitmap is flipped and
 * rotated before it is wrapped in a BitmapDrawable. Other branches attach lifecycle hooks, build
 * SQLite helpers, enqueue or reschedule work inside a database transaction, and cancel pending
 * JobScheduler jobs.
 */
package app.work

import android.app.job.JobScheduler
import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Build

import androidx.lifecycle.SavedStateHandles
import androidx.lifecycle.ValueStoreOwner
import androidx.room.SharedSQLiteStatement

import buffer.PeekSource
import buffer.SourceInputStream

import data.DatabaseFactory

import decode.BitmapDecoder
import decode.DecodeDefaults
import decode.DecodeResult
import decode.ExceptionCatchingSource
import decode.ExifInputStream
import decode.ExifPolicy
import decode.ExifSupport
import decode.ImageOrientation
import decode.ResourceMetadata

import dev.jahir.blueprint.ui.fragments.ApplyFragment
import dev.jahir.blueprint.ui.fragments.HomeFragment
import dev.jahir.blueprint.ui.fragments.IconsCategoriesFragment
import dev.jahir.blueprint.ui.fragments.RequestFragment
import dev.jahir.frames.muzei.FramesArtWorker
import dev.jahir.frames.ui.activities.AboutActivity
import dev.jahir.frames.ui.activities.MuzeiSettingsActivity
import dev.jahir.frames.ui.activities.base.BaseChangelogDialogActivity
import dev.jahir.frames.ui.activities.base.BaseLicenseCheckerActivity
import dev.jahir.frames.ui.activities.base.BaseThemedActivity
import dev.jahir.frames.ui.activities.base.BaseWallpaperFetcherActivity
import dev.jahir.frames.ui.fragments.CollectionsFragment
import dev.jahir.frames.ui.fragments.SettingsFragment
import dev.jahir.frames.ui.fragments.WallpapersFragment
import dev.jahir.frames.ui.fragments.base.BaseBottomSheet
import dev.jahir.frames.ui.fragments.base.BaseFramesFragment
import dev.jahir.frames.ui.fragments.viewer.DetailsFragment
import dev.jahir.kuper.ui.fragments.ComponentsFragment

import enqueue.EnqueueHelper
import enqueue.EnqueueLimits

import exif.ExifReader

import image.ImageMetadata

import java.io.File
import java.util.concurrent.Callable

import kotlin.math.roundToInt

import jobs.JobSchedulerCompat
import jobs.JobSchedulerHelper

import okio.buffer

import size.Scale
import size.TargetSize

import sqlite.DatabaseRefHolder
import sqlite.SqlHelper
import sqlite.SqlHelperConfig

import util.SizeUtils

import workmanager.SchedulerRunner
import workmanager.WorkContinuation
import workmanager.WorkRuntime

class TaskRunner(val kind: Int, val payload: Any?) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            // Attaches an OwnerLifecycleObserver to the owner's lifecycle and returns Unit rather
            // than the observer.
            0 -> {
                val owner = payload as SavedStateOwner
                owner.lifecycle.addObserver(OwnerLifecycleObserver(0, owner))
                Unit
            }
            1 -> SavedStateHandles.of(payload as ValueStoreOwner)
            2 -> {
                (payload as Runnable).run()
                Unit
            }
            // Unlike kind 2, this branch passes back the Callable's own return value, which may be
            // null.
            3 -> (payload as Callable<*>).call()
            4 -> {
                // Builds the query text from the statement, compiles it on that statement's
                // database and returns the compiled statement.
                val statement = payload as SharedSQLiteStatement
                val query = statement.createQuery()
                statement.database.compileStatement(query)
            }
            // Kinds 5 to 21 each cast the payload to one class and return whatever that class's
            // lazyInit returns for it.
            5 -> ApplyFragment.lazyInit(payload as ApplyFragment)
            6 -> HomeFragment.lazyInit(payload as HomeFragment)
            7 -> IconsCategoriesFragment.lazyInit(payload as IconsCategoriesFragment)
            8 -> RequestFragment.lazyInit(payload as RequestFragment)
            9 -> AboutActivity.lazyInit(payload as AboutActivity)
            10 -> MuzeiSettingsActivity.lazyInit(payload as MuzeiSettingsActivity)
            11 -> BaseChangelogDialogActivity.lazyInit(payload as BaseChangelogDialogActivity)
            12 -> BaseLicenseCheckerActivity.lazyInit(payload as BaseLicenseCheckerActivity)
            13 -> BaseThemedActivity.lazyInit(payload as BaseThemedActivity)
            14 -> BaseWallpaperFetcherActivity.lazyInit(payload as BaseWallpaperFetcherActivity)
            15 -> CollectionsFragment.lazyInit(payload as CollectionsFragment)
            16 -> SettingsFragment.lazyInit(payload as SettingsFragment)
            17 -> WallpapersFragment.lazyInit(payload as WallpapersFragment)
            18 -> BaseBottomSheet.lazyInit(payload as BaseBottomSheet)
            19 -> BaseFramesFragment.lazyInit(payload as BaseFramesFragment)
            20 -> DetailsFragment.lazyInit(payload as DetailsFragment)
            21 -> ComponentsFragment.lazyInit(payload as ComponentsFragment)
            22 -> {
                val config = payload as SqlHelperConfig

                // The no-backup path applies only on API 23 (M) and later, with a non-null name
                // and useNoBackupDirectory set; the database file then sits in noBackupFilesDir
                // and the helper gets its absolute path. Otherwise config.name is passed through
                // unchanged, null included.
                val helper: SQLiteOpenHelper =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && config.name != null && config.useNoBackupDirectory) {
                        val file = File(config.context.noBackupFilesDir, config.name)
                        SqlHelper(
                            config.context,
                            file.absolutePath,
                            DatabaseRefHolder(8, 0.toByte()),
                            config.callback,
                            config.allowDataLossOnRecovery
                        )
                    } else {
                        SqlHelper(
                            config.context,
                            config.name,
                            DatabaseRefHolder(8, 0.toByte()),
                            config.callback,
                            config.allowDataLossOnRecovery
                        )
                    }
                // Write-ahead logging is set on the helper after construction and before it is
                // returned.
                helper.setWriteAheadLoggingEnabled(config.writeAheadLoggingEnabled)
                helper
            }
            23 -> {
                val options = BitmapFactory.Options()
                val decoderInstance = payload as BitmapDecoder
                val dataSource = decoderInstance.source

                // Every read below goes through this wrapper. After each pass its recorded
                // exception is checked and rethrown, so a failed read surfaces as that exception
                // rather than as a bad decode result.
                val stream = ExceptionCatchingSource(dataSource.source())
                val safeSource = stream.buffer()

                // Read only the bounds first, from a peeked copy of the source.
                options.inJustDecodeBounds = true
                // This pass and the EXIF pass read peeking copies, so the full decode at the end
                // still reads safeSource itself.
                val peekingStream = PeekSource(safeSource).buffer()
                BitmapFactory.decodeStream(SourceInputStream(peekingStream, 1), null, options)
                if (stream.exception != null) {
                    throw stream.exception!!
                }
                // Reset so that the later decode produces pixels; outMimeType, outWidth, outHeight
                // and outConfig from the bounds pass stay in options and are read below.
                options.inJustDecodeBounds = false

                val outMimeType = options.outMimeType

                // Determine the image's orientation.
                val policy = decoderInstance.exifPolicy
                // IGNORE never reads EXIF, RESPECT_PERFORMANCE reads it only for MIME types in
                // ExifSupport.mimeTypes (an unknown type means no rotation), and RESPECT_ALL always
                // reads it.
                val exifData = when {
                    policy == ExifPolicy.IGNORE -> ImageOrientation.DEFAULT
                    policy == ExifPolicy.RESPECT_PERFORMANCE && (outMimeType == null || !ExifSupport.mimeTypes.contains(outMimeType)) ->
                        ImageOrientation.DEFAULT
                    policy == ExifPolicy.RESPECT_PERFORMANCE || policy == ExifPolicy.RESPECT_ALL -> {
                        val exifSource = PeekSource(safeSource).buffer()
                        val exifReader = ExifReader(ExifInputStream(SourceInputStream(exifSource, 1)))
                        val orientation = exifReader.orientation()
                        // Values 2, 4, 5 and 7 are the mirrored EXIF orientations, and the
                        // rotation maps 3 and 4 to 180, 5 and 8 to 270, and 6 and 7 to 90. For
                        // example, 7 yields ImageOrientation(90, true), and 1 or any unlisted
                        // value yields rotation 0.
                        val isFlipped = orientation == 2 || orientation == 7 || orientation == 4 || orientation == 5
                        val rotation = when (orientation) {
                            3, 4 -> 180
                            5, 8 -> 270
                            6, 7 -> 90
                            else -> 0
                        }
                        ImageOrientation(rotation, isFlipped)
                    }
                    else -> throw NoWhenBranchMatchedException()
                }

                // Checked again because the EXIF pass also read from the source.
                if (stream.exception != null) {
                    throw stream.exception!!
                }

                /** BitmapFactory Options  */
                options.inMutable = false
                val request = decoderInstance.options
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val colorSpace = request.colorSpace
                    if (colorSpace != null) {
                        options.inPreferredColorSpace = colorSpace
                    }
                }
                options.inPremultiplied = request.premultiplied

                val rotation = exifData.rotation
                val isFlipped = exifData.isFlipped
                var config = request.config
                // A null config also counts here, so any flipped or rotated image without an
                // explicit software config decodes as ARGB_8888.
                if ((isFlipped || rotation > 0) && (config == null || ImageMetadata.isHardware(config))) {
                    // Force software decoding to support transforming the bitmap later.
                    config = Bitmap.Config.ARGB_8888
                }
                // This runs after the forcing above, so a JPEG whose config was just set to
                // ARGB_8888 for rotation still drops to RGB_565 when allowRgb565 is set.
                if (request.allowRgb565 && config == Bitmap.Config.ARGB_8888 &&
                    options.outMimeType == "image/jpeg"
                ) {
                    config = Bitmap.Config.RGB_565
                }
                // On API 26 (O) and later, an image whose bounds pass reported RGBA_F16 keeps that
                // config unless HARDWARE was requested; for example, an F16 image requested as
                // ARGB_8888 still decodes as RGBA_F16.
                options.inPreferredConfig =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && options.outConfig == Bitmap.Config.RGBA_F16 && config != Bitmap.Config.HARDWARE) {
                        Bitmap.Config.RGBA_F16
                    } else {
                        config
                    }

                // Calculate the image's density scale.
                val metadata = dataSource.metadata()
                val context = request.context
                val size = request.size
                // With no sampling, BitmapFactory scales by inTargetDensity over inDensity, so a
                // resource at density 160 on a 480 dpi display decodes at three times its pixel
                // size.
                if (metadata is ResourceMetadata && size == TargetSize.ORIGINAL) {
                    // Treat the image's density as its requested density for resources.
                    options.inSampleSize = 1
                    options.inScaled = true
                    options.inDensity = metadata.density
                    options.inTargetDensity = context.resources.displayMetrics.densityDpi
                } else if (options.outWidth > 0 && options.outHeight > 0) {
                    // Calculate the image's dimensions after it has been rotated.
                    val srcWidth = if (rotation == 90 || rotation == 270) options.outHeight else options.outWidth
                    val srcHeight = if (rotation == 90 || rotation == 270) options.outWidth else options.outHeight

                    val scale = request.scale
                    // With ORIGINAL the target equals the rotated source size, so the sample size
                    // comes out as 1 and the multiplier as 1.0.
                    val dstWidth = if (size == TargetSize.ORIGINAL) srcWidth else SizeUtils.toPx(size.width, scale)
                    val dstHeight = if (size == TargetSize.ORIGINAL) srcHeight else SizeUtils.toPx(size.height, scale)

                    // Calculate how much to downscale the image during decoding.
                    val widthSample = Integer.highestOneBit(srcWidth / dstWidth)
                    val heightSample = Integer.highestOneBit(srcHeight / dstHeight)
                    // Integer division plus highestOneBit gives power-of-two samples: a 4000x3000
                    // source aimed at 1000x1000 gives widthSample 4 and heightSample 2, so FILL
                    // picks 2 and FIT picks 4.
                    var sampleSize = when (scale) {
                        Scale.FILL -> Math.min(widthSample, heightSample)
                        Scale.FIT -> Math.max(widthSample, heightSample)
                    }
                    // A target larger than the source makes the division 0, and highestOneBit(0)
                    // is 0, so the sample is raised to 1 (no subsampling).
                    if (sampleSize < 1) {
                        sampleSize = 1
                    }
                    options.inSampleSize = sampleSize

                    // Calculate the image's scale.
                    val widthScale = dstWidth / (srcWidth / sampleSize.toDouble())
                    val heightScale = dstHeight / (srcHeight / sampleSize.toDouble())
                    // Paired with the sample choice above: FILL makes both sides cover the
                    // target, and FIT makes both fit inside it.
                    var multiplier = when (scale) {
                        Scale.FILL -> Math.max(widthScale, heightScale)
                        Scale.FIT -> Math.min(widthScale, heightScale)
                    }

                    // Limit image upscaling.
                    if (request.limitUpscaling && multiplier > 1.0) multiplier = 1.0

                    // An exact 1.0 multiplier turns density scaling off, so only the sample size
                    // changes the decoded size.
                    options.inScaled = multiplier != 1.0

                    if (options.inScaled) {
                        if (multiplier > 1.0) {
                            // A multiplier above 1 becomes the ratio inTargetDensity/inDensity
                            // with the target at Int.MAX_VALUE; 2.0 gives inDensity 1073741824, a
                            // ratio of about 2.
                            options.inDensity =
                                (Int.MAX_VALUE / multiplier).roundToInt()
                            options.inTargetDensity = Int.MAX_VALUE
                        } else {
                            // Below 1 the roles swap: 0.5 sets inTargetDensity to
                            // round(Int.MAX_VALUE * 0.5), which is 1073741824, against an
                            // inDensity of Int.MAX_VALUE.
                            options.inDensity = Int.MAX_VALUE
                            options.inTargetDensity = (Int.MAX_VALUE * multiplier).roundToInt()
                        }
                    }
                } else {
                    // If the dimensions are unknown, do not scale the image.
                    options.inSampleSize = 1
                    options.inScaled = false
                }

                // Only this decode consumes safeSource, and use closes it afterwards whether or
                // not decoding succeeds.
                val decoded: Bitmap? = safeSource.use {
                    BitmapFactory.decodeStream(SourceInputStream(it, 1), null, options)
                }

                if (stream.exception != null) {
                    throw stream.exception!!
                }

                // A null result with no recorded source exception means the data could not be
                // decoded, and it becomes an IllegalStateException.
                var bitmrap: Bitmap = decoded
                    ?: throw IllegalStateException("BitmapFactory returned a null bitmap." + " Often this means BitmapFactory could not" + " decode the image data read from the input source (e.g. network," + " disk, or memory) as it's not" + " encoded as a valid image format.")

                // The density is set to the display's densityDpi whatever inDensity and
                // inTargetDensity were used to decode.
                bitmrap.density = context.resources.displayMetrics.densityDpi

                // Apply the EXIF flip and rotation.
                if (isFlipped || rotation > 0) {
                    // The flip is added before the rotation, both about the bitmap centre, so
                    // mirrored orientations are mirrored first and then turned.
                    val matrix = Matrix()
                    val centerX = bitmrap.width / 2f
                    val centerY = bitmrap.height / 2f
                    if (isFlipped) {
                        matrix.postScale(-1f, 1f, centerX, centerY)
                    }
                    if (rotation > 0) {
                        matrix.postRotate(rotation.toFloat(), centerX, centerY)
                    }
                    val rect = RectF(0f, 0f, bitmrap.width.toFloat(), bitmrap.height.toFloat())
                    matrix.mapRect(rect)
                    // Rotating about the centre can move the bounds off the origin: a 400x300
                    // bitmap turned 90° maps to left 50 and top -50, so it is shifted by (-50, 50)
                    // to land at (0, 0) in a 300x400 target.
                    if (rect.left != 0f || rect.top != 0f) {
                        matrix.postTranslate(-rect.left, -rect.top)
                    }
                    // For 90 and 270 the width and height swap, and a bitmap with a null config
                    // gets ARGB_8888.
                    val transformed = if (rotation != 90 && rotation != 270) {
                        Bitmap.createBitmap(bitmrap.width, bitmrap.height, bitmrap.config ?: Bitmap.Config.ARGB_8888)
                    } else {
                        Bitmap.createBitmap(bitmrap.height, bitmrap.width, bitmrap.config ?: Bitmap.Config.ARGB_8888)
                    }
                    Canvas(transformed).drawBitmap(bitmrap, matrix, DecodeDefaults.paint)
                    // The decoded bitmap is recycled once it has been drawn, so only the
                    // transformed copy remains in use.
                    bitmrap.recycle()
                    bitmrap = transformed
                }

                val drawable = BitmapDrawable(context.resources, bitmrap)
                // The second argument is true whenever inSampleSize exceeds 1 or inScaled is set;
                // the resource branch always sets inScaled, so it always reports true.
                DecodeResult(drawable, options.inSampleSize > 1 || options.inScaled)
            }
            24 -> {
                val continuation = payload as WorkContinuation
                val visited = HashSet<String>()
                // The loop checks each of the continuation's ids against the ids from
                // prerequisitesFor. Any match throws, and with no match the set is emptied again.
                visited.addAll(continuation.ids)
                val prerequisites = WorkContinuation.prerequisitesFor(continuation)
                var hasCycles = false
                val iterator = visited.iterator()
                while (true) {
                    if (!iterator.hasNext()) {
                        visited.removeAll(continuation.ids)
                        break
                    }
                    if (prerequisites.contains(iterator.next())) {
                        hasCycles = true
                        break
                    }
                }
                if (hasCycles) {
                    throw IllegalStateException("WorkContinuation has cycles ($continuation)")
                }
                val workRuntime = continuation.workManager
                val database = workRuntime.workDatabase
                val configuration = workRuntime.configuration
                // The limit check and the insert share one transaction. A throw from either skips
                // setTransactionSuccessful, so endTransaction in finally ends the transaction
                // without the success mark and the exception propagates.
                database.beginTransaction()
                val needsScheduling = try {
                    EnqueueLimits.check(database, configuration, continuation)
                    val added = EnqueueHelper.addToDatabase(continuation)
                    database.setTransactionSuccessful()
                    added
                } finally {
                    database.endTransaction()
                }
                // Schedulers run only when addToDatabase returned true, and only after the
                // transaction has ended.
                if (needsScheduling) {
                    SchedulerRunner.schedule(configuration, workRuntime.workDatabase, workRuntime.schedulers)
                }
                Unit
            }
            25 -> {
                val workRuntime = payload as WorkRuntime
                // Job cancellation runs on API 23 (M) and later. API 34 and later first call
                // cancelAll on the scheduler from JobSchedulerCompat, then each pending job
                // returned by the helper is cancelled by id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val context = workRuntime.context
                    if (Build.VERSION.SDK_INT >= 34) {
                        JobSchedulerCompat.getScheduler(context).cancelAll()
                    }
                    // Cancel every pending job of this app.
                    val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
                    val jobs = JobSchedulerHelper.getPendingJobs(context, jobScheduler)
                    if (jobs != null && !jobs.isEmpty()) {
                        for (index in 0 until jobs.size) {
                            JobSchedulerHelper.cancelJob(jobScheduler, jobs[index].id)
                        }
                    }
                }
                val database = workRuntime.workDatabase
                val workSpecDao = database.workSpecDao()
                val roomDatabase = workSpecDao.database
                // Checked before the statement is acquired, so a failing check leaves the
                // statement untouched.
                roomDatabase.assertNotSuspendingTransaction()
                val resetStatement = workSpecDao.resetStatement
                val statement = resetStatement.acquire()
                // The outer finally hands the statement back through release even if the update or
                // transaction fails.
                try {
                    roomDatabase.beginTransaction()
                    try {
                        // The update is marked successful only if it completes, since
                        // setTransactionSuccessful comes after it.
                        statement.executeUpdateDelete()
                        roomDatabase.setTransactionSuccessful()
                    } finally {
                        roomDatabase.endTransaction()
                    }
                } finally {
                    resetStatement.release(statement)
                }
                // Scheduling runs after the reset transaction has ended, on the same database.
                SchedulerRunner.schedule(workRuntime.configuration, database, workRuntime.schedulers)
                Unit
            }
            // Passes SQLite's reserved in-memory name ":memory:" to the factory and returns what
            // it creates.
            26 -> (payload as DatabaseFactory).create(":memory:")
            else -> FramesArtWorker.lazyInit(payload as FramesArtWorker)
        }
    }
}
