<div class="menu"><b>CALIDADES</b><ul><li><a href="/movies/dvdrip/"><b>DVDRip</b></a></li><li><a href="/hd/"><b>HD</b></a></li></ul></div>
<div id='dle-content'>
<div class="movie_box"><h3>Gravity</h3><a href="http://pelis24.com/gravity.html"><img class="homethumb" alt="" src="http://pelis24.com/uploads/gravity.jpg" /></a><span class="pop_desc"> Dos astronautas. </span><div class="postbottom">x</div></div>
<div class="movie_box"><h3>Her</h3><a href="http://pelis24.com/her.html"><img class="homethumb" alt="" src="http://pelis24.com/uploads/her.jpg" /></a><div class="postbottom">x</div></div>
<div class="navigation"><a href="http://pelis24.com/page/2/"><span class="thide pnext">Siguiente</span></a>
</div>
</div>
</div>
