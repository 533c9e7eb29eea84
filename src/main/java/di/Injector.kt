/*
 * Reflection-based dependency lookup. inject walks a target's class chain and resolves each
 * @Inject field and method parameter through value. value sends a type to the singleton cache, to
 * an activity-scoped ViewModelProvider, or to a view-model map for that target. get caches what
 * create builds. create handles framework types itself, builds the Retrofit client with a hook for
 * 401 responses, and otherwise falls back to a ParkingDb DAO, a Retrofit service or a constructor
 * call. init must run before any lookup, because create reads the application set there, and each
 * call to init drops every cached instance.
 */
package di

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.room.Room
import account.sms.SmsPreferencesViewModel
import app.findparking.FindParkingViewModel
import app.fundwallet.FundWalletViewModel
import app.lorvotor.NewSessionViewModel
import app.terms.TermsViewModel
import com.bluelinelabs.conductor.Controller
import com.google.gson.Gson
import io.parking.core.R
import io.parking.core.data.api.apiGson
import io.parking.core.data.api.AuthorizationEventProvider
import io.parking.core.data.api.AuthorizationEventProvider.Event.UNAUTHORIZED
import io.parking.core.data.auth.AuthRepository
import io.parking.core.data.db.ParkingDb
import java.lang.reflect.Modifier
import java.util.WeakHashMap
import javax.inject.Inject
import okhttp3.OkHttpClient
import pager.PagerViewModel
import parking.zone.state.SessionViewModel
import payment.session.ConfirmPaymentViewModel
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's one injector, written by hand: [inject] assigns every @Inject field and setter of a target (its
 * superclasses' too) from singletons built once per [init] (view models: see [shared]). A DAO comes from ParkingDb, another
 * interface is a Retrofit service of the API client, any other type is built from its @Inject (or
 * no-arg) constructor.
 */
object Injector {
    /** SharedPreferences key of the API base URL (default: string api_base_url). */
    const val API_BASE_URL = "api_base_url"

    /**
     * Set by init. Reading it first throws UninitializedPropertyAccessException.
     */
    private lateinit var app: Application
    /**
     * Keyed by the requested class: one instance per class, kept until the next init.
     */
    private val singletons = HashMap<Class<*>, Any>()

    /**
     * View models that several screens of one job see as one (besides the *Shared* ones): kept by the target's window
     * (activity), as ViewModelProvider(activity) keeps them. Any other view model is a screen's own, built once for each
     * target (kept while the target lives).
     */
    private val shared = setOf<Class<*>>(
        NewSessionViewModel::class.java, PagerViewModel::class.java, FindParkingViewModel::class.java,
        SessionViewModel::class.java, FundWalletViewModel::class.java, TermsViewModel::class.java, SmsPreferencesViewModel::class.java,
    )

    /** View models that windows share, kept like any singleton: a checkout's result goes back to the screen that asked, in another window. */
    private val appWide = setOf<Class<*>>(ConfirmPaymentViewModel::class.java)

    /**
     * Weak keys let a target's own view models be collected along with the target. Keys compare
     * with the target's equals.
     */
    private val ownViewModels = WeakHashMap<Any, HashMap<Class<*>, Any>>()

    /**
     * Takes the same lock as get and own, so clearing the caches cannot interleave with filling
     * them.
     */
    fun init(application: Application) = synchronized(this) {
        app = application
        singletons.clear()
        ownViewModels.clear()
    }

    /**
     * The walk goes upward, so a subclass's members are set before its superclass's. Within each
     * class, fields are set before methods. Each member is resolved on its own, so two fields of
     * one singleton type receive the same instance.
     */
    fun inject(target: Any) {
        var type: Class<*>? = target.javaClass
        while (type != null) {
            // declaredFields includes private fields, which is why isAccessible is set. Inherited
            // fields are handled when the loop reaches their class.
            for (field in type.declaredFields) if (field.isAnnotationPresent(Inject::class.java)) {
                field.isAccessible = true
                field.set(target, value(target, field.type))
            }
            for (method in type.declaredMethods) if (method.isAnnotationPresent(Inject::class.java)) {
                method.isAccessible = true
                // Each parameter is resolved exactly like a field of that type.
                method.invoke(target, *method.parameterTypes.map { value(target, it) }.toTypedArray())
            }
            // Object's superclass is null, which ends the walk.
            type = type.superclass
        }
    }

    private fun value(target: Any, type: Class<*>) = when {
        // appWide is checked first, so ConfirmPaymentViewModel becomes one process-wide instance
        // even though it is a ViewModel. Every type that is not a ViewModel also goes to the
        // singleton cache.
        type in appWide || !ViewModel::class.java.isAssignableFrom(type) -> get(type)
        // The name test reads the simple class name, so any ViewModel whose name contains "Shared"
        // is activity-scoped without being listed. Every remaining view model goes to own.
        type in shared || "Shared" in type.simpleName -> viewModel(window(target), type)
        else -> own(target, type)
    }

    /** The window of an activity, fragment or controller. */
    private fun window(target: Any) = (target as? Activity ?: (target as? Fragment)?.activity ?: (target as Controller).activity)!!

    /** The view model of [type] that [window]'s screens share. */
    @Suppress("UNCHECKED_CAST")
    fun <T> viewModel(window: Activity, type: Class<T>): T =
        ViewModelProvider(window as ViewModelStoreOwner, get(ViewModelProvider.Factory::class.java))[type as Class<ViewModel>] as T

    /**
     * Reuse depends on the pair of target and type: injecting the same target twice returns the
     * same view model, and a new target gets a new one. It is built by construct, so no
     * ViewModelStore holds it.
     */
    private fun own(target: Any, type: Class<*>) = synchronized(this) { ownViewModels.getOrPut(target) { HashMap() }.getOrPut(type) { construct(type) } }

    /**
     * The lock is reentrant, so create may call get for its own dependencies, as Retrofit does for
     * SharedPreferences and Gson. The instance is cached only after create returns.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(type: Class<T>): T = synchronized(this) {
        (singletons[type] ?: create(type).also { singletons[type] = it }) as T
    }

    private fun create(type: Class<*>): Any = when (type) {
        Context::class.java, Application::class.java -> app
        // This file name is the one PreferenceManager uses for default preferences, so both read
        // the same store.
        SharedPreferences::class.java -> app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
        Gson::class.java -> apiGson
        // The base URL is the stored override when present and the string resource otherwise. It
        // is read once, so a changed preference applies only after init clears the cache. A 401
        // response posts UNAUTHORIZED and is still returned to the caller.
        Retrofit::class.java -> Retrofit.Builder()
            .baseUrl(get(SharedPreferences::class.java).getString(API_BASE_URL, null) ?: app.getString(R.string.api_base_url))
            .addConverterFactory(GsonConverterFactory.create(get(Gson::class.java)))
            .client(OkHttpClient.Builder().addInterceptor(get(AuthRepository.TokenInterceptor::class.java)).addInterceptor { chain ->
                chain.proceed(chain.request()).also { if (it.code == 401) get(AuthorizationEventProvider::class.java).post(UNAUTHORIZED) }
            }.build())
            .build()
        // One Room database named parking.db, built once per init.
        ParkingDb::class.java -> Room.databaseBuilder(app, ParkingDb::class.java, "parking.db").build()
        // View models made through this factory get their constructor arguments from get.
        ViewModelProvider.Factory::class.java -> object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>) = construct(modelClass) as T
        }
        else -> dao(type) ?: if (type.isInterface) get(Retrofit::class.java).create(type) else construct(type)
    }

    /**
     * For an interface or abstract type, the first zero-argument ParkingDb method whose return
     * type is exactly that type is invoked on the shared database. With no match the result is
     * null, and create then treats an interface as a Retrofit service and hands an abstract class
     * to construct.
     */
    private fun dao(type: Class<*>) = if (type.isInterface || Modifier.isAbstract(type.modifiers)) {
        ParkingDb::class.java.methods.firstOrNull { it.returnType == type && it.parameterCount == 0 }?.invoke(get(ParkingDb::class.java))
    } else null

    /** A new instance from the @Inject constructor, or the no-arg one, its arguments injected. */
    private fun construct(type: Class<*>): Any {
        // Only public constructors are searched for @Inject. Without one, the declared no-argument
        // constructor is used, and a missing one throws NoSuchMethodException.
        val constructor = type.constructors.firstOrNull { it.isAnnotationPresent(Inject::class.java) }
            ?: type.getDeclaredConstructor()
        // Arguments always come from get, so even ViewModel parameters are singletons. The new
        // instance is not cached here, and inject is not called on it.
        return constructor.newInstance(*constructor.parameterTypes.map { get(it) }.toTypedArray())
    }
}
