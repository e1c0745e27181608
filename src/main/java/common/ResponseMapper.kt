package common

/**
 * Turns the body of a successful backend response into the result a service returns
 * (RemoteSource hands each body to the service that made the request). A missing body or missing
 * data arrives as null.
 */
interface ResponseMapper {
    suspend fun <R, T> map(response: R): T?
}
