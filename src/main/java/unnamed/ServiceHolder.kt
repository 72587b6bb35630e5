/*
 * The holders that hand back the implementation registered for each module service contract, and
 * the types that the contracts only name.
 */
package unnamed

import com.at.arknet.export.marketing.IMarketingService
import com.at.arknet.export.member.IMemberService
import com.at.arknet.export.mine.IClientLogUploadService
import com.at.arknet.export.mine.IMineService
import com.at.arknet.export.mine.INotificationService
import com.at.arknet.export.mine.IVersionService
import com.at.arknet.export.speed.ISpeedService
import com.at.arknet.mine.entity.auth.BillingPolicyData

/** Holds the one implementation that the app's start registers for a contract. */
open class ServiceHolder<T : Any> {
    @Volatile
    private var impl: T? = null

    fun register(service: T) {
        impl = service
    }

    fun instance(): T = checkNotNull(impl) { "${javaClass.simpleName}: no service registered" }
}

object MemberServiceHolder : ServiceHolder<IMemberService>()
object ClientLogUploadHolder : ServiceHolder<IClientLogUploadService>()
object MineServiceHolder : ServiceHolder<IMineService>()
object NotificationServiceHolder : ServiceHolder<INotificationService>()
object VersionServiceHolder : ServiceHolder<IVersionService>()
object SpeedServiceHolder : ServiceHolder<ISpeedService>()

object h51 : ServiceHolder<IMarketingService>() {
    fun a(): IMarketingService = instance()
}

typealias BillingPolicy = BillingPolicyData

interface bx0
interface cz0
interface ez0
interface DisconnectCallback
interface UpdateDialogHost
class VersionInfo
