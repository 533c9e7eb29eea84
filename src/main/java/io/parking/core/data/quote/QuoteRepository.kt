package io.parking.core.data.quote

import io.parking.core.data.session.SessionRepository
import javax.inject.Inject

class QuoteRepository @Inject constructor(val sessionRepository: SessionRepository)
