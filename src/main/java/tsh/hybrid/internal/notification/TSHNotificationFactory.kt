/*
 * Contract for posting one CRM push as a system notification; each implementation decides what the
 * tap carries.
 */
package tsh.hybrid.internal.notification

import android.app.Application
import com.syvitia.tsh.bean.IGGTSHybridAppearance

interface TSHNotificationFactory {
    fun show(context: Application, tshNotificationConfig: TSHNotificationConfig, appearance: IGGTSHybridAppearance?)
}
