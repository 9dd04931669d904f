/*
 * Declares the common-code drawable catalog: thirty lazily built DrawableResource values, each an
 * extension property on Res.drawable that points at one XML file under a shared resource prefix.
 * Each resource gets the id "drawable:" plus its name and a single ResourceItem with an empty
 * qualifier set, so that one file is the only candidate in every environment. A property's value
 * is built on first read and then cached by its lazy delegate. The collector at the end reads all
 * thirty properties and puts them into a caller-supplied map keyed by bare name, which forces
 * every delegate to initialize.
 */
@file:OptIn(InternalResourceApi::class)

package quarolin.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * Private prefix joined with "drawable/<name>.xml" in every ResourceItem; for check_24px it gives
 * composeResources/quarolin.composeapp.generated.resources/drawable/check_24px.xml. The same
 * literal prefix is prepended by Res.readBytes and Res.getUri, so these paths and the ones passed
 * there point into the same folder.
 */
private const val MD: String = "composeResources/quarolin.composeapp.generated.resources/"

/**
 * The ResourceContentHash annotation is placed on the lazy delegate, not on the property. A lazy
 * block with no mode argument uses synchronized initialization, so concurrent first reads still
 * produce one DrawableResource, and icons that are never read are never built.
 */
@delegate:ResourceContentHash(217748415)
internal val Res.drawable.arrow_back_ios_new_24px: DrawableResource by lazy {
  // The id is "drawable:" plus the property name, while the collector keys by the bare name. The
  // ResourceItem has an empty qualifier set, so its file is the only variant, and its offset and
  // size are both -1 instead of a byte range.
  DrawableResource("drawable:arrow_back_ios_new_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/arrow_back_ios_new_24px.xml", -1, -1),
    )
  )
}

/**
 * From here on each block has the same shape as the first. Only two things change: the name and
 * the hash value. The name is repeated in the property, the id, the file path and the collector
 * key.
 */
@delegate:ResourceContentHash(1364171498)
internal val Res.drawable.arrow_upload_progress_24px: DrawableResource by lazy {
  DrawableResource("drawable:arrow_upload_progress_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/arrow_upload_progress_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-1450852298)
internal val Res.drawable.arrow_upload_ready_24px: DrawableResource by lazy {
  DrawableResource("drawable:arrow_upload_ready_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/arrow_upload_ready_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-1884406783)
internal val Res.drawable.cancel_24px: DrawableResource by lazy {
  DrawableResource("drawable:cancel_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/cancel_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(1464554551)
internal val Res.drawable.check_24px: DrawableResource by lazy {
  DrawableResource("drawable:check_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/check_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-409938650)
internal val Res.drawable.close_24px: DrawableResource by lazy {
  DrawableResource("drawable:close_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/close_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-1632883168)
internal val Res.drawable.cloud_done_24px: DrawableResource by lazy {
  DrawableResource("drawable:cloud_done_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/cloud_done_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(549614640)
internal val Res.drawable.cloud_download_24px: DrawableResource by lazy {
  DrawableResource("drawable:cloud_download_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/cloud_download_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-92044164)
internal val Res.drawable.desktop_windows_24px: DrawableResource by lazy {
  DrawableResource("drawable:desktop_windows_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/desktop_windows_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(422370939)
internal val Res.drawable.devices_24px: DrawableResource by lazy {
  DrawableResource("drawable:devices_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/devices_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(606303103)
internal val Res.drawable.devices_off_24px: DrawableResource by lazy {
  DrawableResource("drawable:devices_off_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/devices_off_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(622927041)
internal val Res.drawable.download_24px: DrawableResource by lazy {
  DrawableResource("drawable:download_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/download_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(1215419500)
internal val Res.drawable.downloading_24px: DrawableResource by lazy {
  DrawableResource("drawable:downloading_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/downloading_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-1337623846)
internal val Res.drawable.edit_24px: DrawableResource by lazy {
  DrawableResource("drawable:edit_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/edit_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(78211776)
internal val Res.drawable.expand_circle_down_24px: DrawableResource by lazy {
  DrawableResource("drawable:expand_circle_down_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/expand_circle_down_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-1487072827)
internal val Res.drawable.file_save_24px: DrawableResource by lazy {
  DrawableResource("drawable:file_save_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/file_save_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-1848268550)
internal val Res.drawable.image_24px: DrawableResource by lazy {
  DrawableResource("drawable:image_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/image_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-2070166484)
internal val Res.drawable.info_24px: DrawableResource by lazy {
  DrawableResource("drawable:info_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/info_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-247135156)
internal val Res.drawable.logout_24px: DrawableResource by lazy {
  DrawableResource("drawable:logout_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/logout_24px.xml", -1, -1),
    )
  )
}

/**
 * Renaming an icon means changing four strings in step: the property name, the id after
 * "drawable:", the XML file name, and the key passed to put in the collector. A mismatch between
 * the id and the others is not checked anywhere here.
 */
@delegate:ResourceContentHash(922435244)
internal val Res.drawable.menu_24px: DrawableResource by lazy {
  DrawableResource("drawable:menu_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/menu_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-417326073)
internal val Res.drawable.mobile_2_24px: DrawableResource by lazy {
  DrawableResource("drawable:mobile_2_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/mobile_2_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(1243364290)
internal val Res.drawable.more_vert_24px: DrawableResource by lazy {
  DrawableResource("drawable:more_vert_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/more_vert_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-1423222090)
internal val Res.drawable.movie_24px: DrawableResource by lazy {
  DrawableResource("drawable:movie_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/movie_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-560510710)
internal val Res.drawable.offline_pin_24px: DrawableResource by lazy {
  DrawableResource("drawable:offline_pin_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/offline_pin_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-462422058)
internal val Res.drawable.open_in_new_24px: DrawableResource by lazy {
  DrawableResource("drawable:open_in_new_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/open_in_new_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-2146384267)
internal val Res.drawable.select_24px: DrawableResource by lazy {
  DrawableResource("drawable:select_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/select_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(2053709819)
internal val Res.drawable.select_check_box_24px: DrawableResource by lazy {
  DrawableResource("drawable:select_check_box_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/select_check_box_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(-280035169)
internal val Res.drawable.send_24px: DrawableResource by lazy {
  DrawableResource("drawable:send_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/send_24px.xml", -1, -1),
    )
  )
}

@delegate:ResourceContentHash(1284657517)
internal val Res.drawable.share_24px: DrawableResource by lazy {
  DrawableResource("drawable:share_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/share_24px.xml", -1, -1),
    )
  )
}

/**
 * This is the last of the thirty properties. Any drawable added to this file also needs a matching
 * put in the collector, or it will be reachable only through its property and absent from the
 * name-keyed map.
 */
@delegate:ResourceContentHash(517003669)
internal val Res.drawable.sync_24px: DrawableResource by lazy {
  DrawableResource("drawable:sync_24px",
    setOf(
      ResourceItem(setOf(),
    "${MD}drawable/sync_24px.xml", -1, -1),
    )
  )
}

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Keys drop the "drawable:" prefix that the ids carry. No two keys here collide. Since put
  // replaces any value already stored under the same key, calling this twice on one map rewrites
  // the same cached objects.
  map.put("arrow_back_ios_new_24px", Res.drawable.arrow_back_ios_new_24px)
  map.put("arrow_upload_progress_24px", Res.drawable.arrow_upload_progress_24px)
  map.put("arrow_upload_ready_24px", Res.drawable.arrow_upload_ready_24px)
  map.put("cancel_24px", Res.drawable.cancel_24px)
  map.put("check_24px", Res.drawable.check_24px)
  map.put("close_24px", Res.drawable.close_24px)
  map.put("cloud_done_24px", Res.drawable.cloud_done_24px)
  map.put("cloud_download_24px", Res.drawable.cloud_download_24px)
  map.put("desktop_windows_24px", Res.drawable.desktop_windows_24px)
  map.put("devices_24px", Res.drawable.devices_24px)
  map.put("devices_off_24px", Res.drawable.devices_off_24px)
  map.put("download_24px", Res.drawable.download_24px)
  map.put("downloading_24px", Res.drawable.downloading_24px)
  map.put("edit_24px", Res.drawable.edit_24px)
  map.put("expand_circle_down_24px", Res.drawable.expand_circle_down_24px)
  map.put("file_save_24px", Res.drawable.file_save_24px)
  map.put("image_24px", Res.drawable.image_24px)
  map.put("info_24px", Res.drawable.info_24px)
  map.put("logout_24px", Res.drawable.logout_24px)
  map.put("menu_24px", Res.drawable.menu_24px)
  map.put("mobile_2_24px", Res.drawable.mobile_2_24px)
  map.put("more_vert_24px", Res.drawable.more_vert_24px)
  map.put("movie_24px", Res.drawable.movie_24px)
  map.put("offline_pin_24px", Res.drawable.offline_pin_24px)
  map.put("open_in_new_24px", Res.drawable.open_in_new_24px)
  map.put("select_24px", Res.drawable.select_24px)
  map.put("select_check_box_24px", Res.drawable.select_check_box_24px)
  map.put("send_24px", Res.drawable.send_24px)
  map.put("share_24px", Res.drawable.share_24px)
  // Entries are inserted in alphabetical order, but the passed-in map's own type decides iteration
  // order; this function returns nothing and only mutates the map.
  map.put("sync_24px", Res.drawable.sync_24px)
}
