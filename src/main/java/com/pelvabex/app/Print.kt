/*
 * Turns shop data into printed pages, CSV exports and UPI payment QR codes. printHtml wraps a body
 * fragment in a styled page headed by shop details from AppState.settings, while printPage prints
 * ready-made HTML and can set a fixed paper size. Both load the HTML into an off-screen WebView
 * and start the system print job only after onPageFinished fires, so the print adapter sees the
 * rendered page. exportCsv writes the file to the app cache and opens a share chooser. qrDataUri
 * turns text, such as a upiLink result, into a PNG data URI that can go straight into printed
 * HTML.
 */
package com.pelvabex.app

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.print.PrintAttributes
import android.print.PrintManager
import android.util.Base64
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.FileProvider
import java.io.File

private var keepWebView: WebView? = null  // keeps the print WebView referenced while the page loads

/**
 * A null input becomes empty text, and ampersands are replaced first so the entities added
 * afterwards are not escaped again; for example "a<b&c" becomes "a&lt;b&amp;c".
 */
fun esc(s: String?) = (s ?: "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

internal fun shopHeader(): String {
    val s = AppState.settings
    // The GSTIN part is added only when that setting is not blank, and it then reads " | GSTIN: "
    // followed by the escaped value.
    val gstin = if (s.s("gstin").isNotBlank()) " | GSTIN: ${esc(s.s("gstin"))}" else ""
    return "<div style='border-bottom:2px solid #2563EB;padding-bottom:8px;margin-bottom:12px'>" +
        "<h1>${esc(s.s("shop_name").ifBlank { "Example Traders" })}</h1>" +
        "<div class='muted'>${esc(s.s("shop_tagline"))}</div>" +
        "<div class='muted'>${esc(s.s("address")).replace("\n", "<br>")}</div>" +
        "<div class='muted'>${esc(s.s("phone"))} ${esc(s.s("email"))}$gstin</div></div>"
}

fun printPage(ctx: Context, title: String, html: String, media: android.print.PrintAttributes.MediaSize? = null) {
    val wv = WebView(ctx)
    keepWebView = wv
    wv.webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String?) {
            val pm = ctx.getSystemService(Context.PRINT_SERVICE) as PrintManager
            val b = android.print.PrintAttributes.Builder()
            // With a media size, margins are set to zero and the resolution to 203 dpi; without
            // one, the builder's defaults go to the print dialog.
            if (media != null) {
                b.setMediaSize(media).setMinMargins(android.print.PrintAttributes.Margins.NO_MARGINS)
                    .setResolution(android.print.PrintAttributes.Resolution("r203", "203 dpi", 203, 203))
            }
            pm.print(title, view.createPrintDocumentAdapter(title), b.build())
        }
    }
    wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
}

fun printHtml(ctx: Context, title: String, body: String) {
    val html = "<html><head><meta name='viewport' content='width=device-width'><style>body{font-family:sans-serif;padding:14px;color:#111}table{width:100%;border-collapse:collapse;margin:8px 0}th,td{border-bottom:1px solid #ddd;padding:6px;text-align:left;font-size:12px}th{background:#eef2ff}.r{text-align:right}h1{margin:0;color:#1D4ED8}.muted{color:#666;font-size:12px}</style></head><body>${shopHeader()}$body</body></html>"
    val wv = WebView(ctx)
    keepWebView = wv
    wv.webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String?) {
            (ctx.getSystemService(Context.PRINT_SERVICE) as PrintManager)
                .print(title, view.createPrintDocumentAdapter(title), PrintAttributes.Builder().build())
        }
    }
    wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
}

/**
 * Embedded quotes are doubled inside the wrapping quotes, so a"b becomes "a""b".
 */
private fun csvQuote(s: String) = "\"" + s.replace("\"", "\"\"") + "\""

fun exportCsv(ctx: Context, name: String, headers: List<String>, rows: List<List<String>>) {
    // Nothing is written or shared when requireFeature("export") returns false.
    if (!requireFeature("export")) return
    // The output starts with a byte-order mark, and every header and cell is quoted.
    val sb = StringBuilder("\uFEFF").append(headers.joinToString(",") { csvQuote(it) }).append("\n")
    rows.forEach { sb.append(it.joinToString(",") { c -> csvQuote(c) }).append("\n") }
    val dir = File(ctx.cacheDir, "exports").apply { mkdirs() }
    // Exporting the same name again overwrites the earlier file in cache/exports.
    val f = File(dir, "$name.csv"); f.writeText(sb.toString())
    // The URI uses the authority packageName + ".files", and the read grant lets the receiving app
    // open it.
    val uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".files", f)
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/csv"; putExtra(Intent.EXTRA_STREAM, uri); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    ctx.startActivity(Intent.createChooser(send, "Export"))
}

fun qrPng(text: String, size: Int = 320): Bitmap {
    val matrix = com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, size, size)
    val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
    // Each pixel is set one at a time from the matrix: a set module gives opaque black and an
    // unset one gives opaque white.
    for (x in 0 until size) for (y in 0 until size) bmp.setPixel(x, y, if (matrix[x, y]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt())
    return bmp
}
fun qrDataUri(text: String): String = run {
    val bos = java.io.ByteArrayOutputStream(); qrPng(text).compress(Bitmap.CompressFormat.PNG, 100, bos)
    "data:image/png;base64," + Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)
}
fun upiLink(pa: String, pn: String, am: String, tn: String): String =
    "upi://pay?pa=${java.net.URLEncoder.encode(pa, "UTF-8")}&pn=${java.net.URLEncoder.encode(pn, "UTF-8")}" +
        (if (am.isNotBlank()) "&am=$am" else "") + "&cu=INR" +
        (if (tn.isNotBlank()) "&tn=${java.net.URLEncoder.encode(tn, "UTF-8")}" else "")
