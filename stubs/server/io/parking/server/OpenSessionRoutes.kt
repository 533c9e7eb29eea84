// Stands in for the back end's open sessions (io.parking.core.data.session.opensession.OpenSessionService): gated
// parking registers the account's payment method and gives it a gate code, and the gate's entry opens a session in
// the gated garage; EV charging starts at an available connector of a charging station. An open session's fees
// grow with the energy charged (at the connector's power) or the time, by the charging point's tariff.
package io.parking.server

import clock.AppClock
import io.parking.core.data.session.Session
import io.parking.core.data.session.opensession.OpenSessionDetails
import io.parking.core.data.session.opensession.OpenSessionService.EvChargingBody
import io.parking.core.data.session.opensession.OpenSessionService.PaymentBody
import io.parking.core.data.user.GatedToken
import io.parking.core.data.zone.cpolocation.Connectors
import io.parking.core.data.zone.cpolocation.CpoLocation
import io.parking.core.data.zone.cpolocation.EvSes
import io.parking.core.data.zone.cpolocation.LanguageAndText
import io.parking.core.data.zone.cpolocation.Tariff
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

class OpenSessionRoutes(private val server: StubServer) {
    /** The zone of the gated garage. */
    var gatedZoneId = 4L

    val stations = CopyOnWriteArrayList(
        listOf(
            CpoLocation(
                "ev-hub", 7, "EV Hub", listOf(
                    EvSes("EVH-1", EvSes.Status.AVAILABLE, listOf(Connectors("IEC_62196_T2", "1", 22f)), Tariff("energy", 0.35f, "USD")),
                    EvSes("EVH-2", EvSes.Status.CHARGING, listOf(Connectors("CHADEMO", "1", 50f)), Tariff("energy", 0.45f, "USD")),
                ), arrayListOf(LanguageAndText("en", "Level 1, next to the elevators"))
            ),
            CpoLocation("south-end", 4, "South End Garage", listOf(EvSes("SEG-1", EvSes.Status.AVAILABLE, listOf(Connectors("IEC_62196_T2", "1", 11f)), Tariff("time", 2f, "USD")))),
        )
    )

    /** The charger of each EV session. */
    private val chargers = HashMap<Long, Pair<EvSes, Connectors>>()

    /** The wallet that pays each open session paid from one. */
    private val wallets = HashMap<Long, Long>()

    /** How [session] is paid: its wallet, if a wallet pays it. */
    fun payment(session: Session) = OpenSessionDetails.Payment(wallets[session.id]?.let { OpenSessionDetails.PaymentWallet(it.toString()) })

    private fun pay(body: PaymentBody) {
        val known = when (body.paymentType) {
            "card" -> server.payments.cards.any { it.id == body.paymentMethodId }
            "wallet" -> server.wallets.wallets.any { it.id == body.paymentMethodId }
            else -> false
        }
        if (!known) throw HttpError(402, "payment_failed")
    }

    /** [session] with its fees up to its end, or so far while it runs. */
    fun withFees(session: Session): Session {
        val (evse, connector) = chargers[session.id] ?: return session
        val hours = ((session.endTime ?: AppClock.now()).toEpochSecond() - session.startTime.toEpochSecond()) / 3600f
        val tariff = evse.tariff!!
        val units = if (tariff.type == "energy") hours * connector.maxPower else hours
        return session.copy(total = units * tariff.price, currency = tariff.currency)
    }

    /** What an EV session has charged so far (kWh at the connector's power) and at which charger; null for others. */
    fun chargingDetails(session: Session): OpenSessionDetails.MetaData? {
        val (evse, connector) = chargers[session.id] ?: return null
        val hours = ((session.endTime ?: AppClock.now()).toEpochSecond() - session.startTime.toEpochSecond()) / 3600f
        return OpenSessionDetails.MetaData(OpenSessionDetails.ChargingDetails("%.4f".format(Locale.US, hours * connector.maxPower), evse.uid))
    }

    init {
        server.route("POST", "gated-parking") { request ->
            pay(request.body(PaymentBody::class.java))
            val userId = server.auth.account(request)?.id ?: server.account.user.id ?: 0
            val token = GatedToken("GATE-$userId-${System.nanoTime() % 100000}")
            server.account.user = server.account.user.copy(gatedToken = token)
            server.sessions.park(gatedZoneId, AppClock.now(), null, "qrgated")
            token
        }
        server.route("GET", "cpo-locations") { stations }
        server.route("POST", "ev-sessions") { request ->
            val body = request.body(EvChargingBody::class.java)
            pay(PaymentBody(body.paymentType, body.paymentMethodId))
            val station = stations.firstOrNull { it.id == body.locationId } ?: throw HttpError(404, "no station ${body.locationId}")
            val evse = station.evses.firstOrNull { it.uid == body.evseUid && it.status == EvSes.Status.AVAILABLE } ?: throw HttpError(409, "charger_unavailable")
            val connector = evse.connectors.first { it.id == body.connectorId }
            server.sessions.park(station.zoneId, AppClock.now(), null, "ocpi_ev").also {
                chargers[it.id] = evse to connector
                if (body.paymentType == "wallet") wallets[it.id] = body.paymentMethodId!!
            }
        }
    }
}
