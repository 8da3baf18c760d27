/*
 * Shows a fixed list of DnsFeature items in a RecyclerView, one item_dns_feature row each, filled
 * with the feature's image, title and description.
 */
package app.melvelix.dns.ui.details

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.melvelix.dns.R
import app.melvelix.dns.data.DnsFeature

class DnsFeaturesAdapter(private val features: List<DnsFeature>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = features.size

    /**
     * The holder is an anonymous subclass that caches no views, so each bind looks up its three
     * views again with findViewById.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_dns_feature, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val feature = features[position]
        holder.itemView.findViewById<ImageView>(R.id.feature_image).setImageResource(feature.image)
        holder.itemView.findViewById<TextView>(R.id.feature_title).setText(feature.title)
        holder.itemView.findViewById<TextView>(R.id.feature_description).setText(feature.description)
    }
}
