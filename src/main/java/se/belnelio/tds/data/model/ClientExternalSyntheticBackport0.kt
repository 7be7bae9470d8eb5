package se.belnelio.tds.data.model
